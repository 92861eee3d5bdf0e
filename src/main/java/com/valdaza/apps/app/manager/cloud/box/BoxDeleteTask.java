package com.valdaza.apps.app.manager.cloud.box;

import lib.common.core.box.BoxManager;

/** Deletes apps' backups in Box ({@link #deleteApps}). */
public class BoxDeleteTask extends BoxTask {

    public BoxDeleteTask(BoxManager manager) {
        super(manager);
    }
}
