/*
 * The Box variant of CloudBackupList. It gives the base class Box's restore and delete service
 * actions, and it forwards sign-in state, sign-in, listing tasks, activity results and resume to a
 * BoxManager.
 */
package lib.common.core.apps.manager.lists;

import android.app.Activity;
import android.content.Intent;

import com.valdaza.apps.app.manager.cloud.CloudTask;
import com.valdaza.apps.app.manager.cloud.box.BoxTask;
import com.valdaza.apps.app.manager.service.BoxBackupService;

import lib.common.core.box.BoxManager;

/** The Box backups list. */
public class BoxBackupHelper extends CloudBackupList {

    private final BoxManager boxManager;

    public BoxBackupHelper(Activity activity) {
        // These action strings are what the base class sets on the BoxBackupService intent for
        // restore and delete.
        super(activity, BoxBackupService.class, "com.example.apps.app.manager.service.RESTORE_BOX_APPS",
                "com.example.apps.app.manager.service.DELETE_BOX_APPS");
        // The manager is created after super returns; that works because the base constructor
        // calls none of the abstract methods.
        boxManager = new BoxManager(activity);
    }

    @Override
    protected boolean isLoggedIn() {
        return boxManager.isLoggedIn();
    }

    @Override
    protected void login() {
        boxManager.login();
    }

    @Override
    protected CloudTask newTask() {
        // A new task is created for each load and shares the single manager.
        return new BoxTask(boxManager);
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity's results go to the manager, presumably for sign-in.
        return boxManager.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void resume() {
        // Resume is forwarded so the manager can pick up a finished sign-in.
        boxManager.resume();
    }
}
