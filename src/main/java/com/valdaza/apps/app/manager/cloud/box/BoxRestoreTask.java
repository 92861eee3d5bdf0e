package com.valdaza.apps.app.manager.cloud.box;

import lib.common.core.box.BoxManager;

/** Restores apps' backups in Box ({@link #restoreApps}). */
public class BoxRestoreTask extends BoxTask {

    public BoxRestoreTask(BoxManager manager) {
        super(manager);
    }
}
