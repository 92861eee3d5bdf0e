/*
 * Connects Dropbox to the shared CloudBackupList screen. isLoggedIn, login and resume go to the
 * DropboxManager instance, and newTask supplies a DropboxTask. The service class and the two
 * action strings passed to the superclass are used for restore and delete requests.
 */
package lib.app.core.ui.screens.dropbox;

import android.app.Activity;

import com.valdaza.apps.app.manager.cloud.CloudTask;
import com.valdaza.apps.app.manager.cloud.dropbox.DropboxTask;
import com.valdaza.apps.app.manager.service.DropboxBackupService;

import lib.common.core.apps.manager.lists.CloudBackupList;
import lib.common.core.dropbox.DropboxManager;

/** The Dropbox backups list. */
public class DropboxListController extends CloudBackupList {

    private final DropboxManager dropboxManager;

    public DropboxListController(Activity activity) {
        super(activity, DropboxBackupService.class, "com.example.apps.app.manager.service.RESTORE_CLOUD_APPS",
                "com.example.apps.app.manager.service.DELETE_CLOUD_APPS");
        // Fetched once per controller with this activity.
        dropboxManager = DropboxManager.getInstance(activity);
    }

    @Override
    protected boolean isLoggedIn() {
        return dropboxManager.isLinked();
    }

    @Override
    protected void login() {
        dropboxManager.login();
    }

    @Override
    protected CloudTask newTask() {
        // activity is the field inherited from CloudBackupList.
        return new DropboxTask(activity);
    }

    @Override
    public void resume() {
        // Only the manager is resumed here; the superclass resume is not called.
        dropboxManager.resume();
    }
}
