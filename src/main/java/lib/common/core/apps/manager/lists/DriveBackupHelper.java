/*
 * The Google Drive variant of CloudBackupList. It forwards sign-in state, sign-in and activity
 * results to a GdriveManager, and it asks for sign-in as soon as it is created if no account is
 * signed in. Listing tasks are built from the activity rather than from the manager.
 */
package lib.common.core.apps.manager.lists;

import android.app.Activity;
import android.content.Intent;

import com.valdaza.apps.app.manager.cloud.CloudTask;
import com.valdaza.apps.app.manager.cloud.drive.DriveTask;
import com.valdaza.apps.app.manager.service.DriveBackupService;

import lib.common.core.gdrive.GdriveManager;

/** The Google Drive backups list: asks for sign-in at once when no account is signed in. */
public class DriveBackupHelper extends CloudBackupList {

    /**
     * This is created after the base constructor has run, so it is null until then.
     */
    public final GdriveManager gdriveManager;

    public DriveBackupHelper(Activity activity) {
        super(activity, DriveBackupService.class, "com.example.apps.app.manager.service.RESTORE_GDRIVE_APPS",
                "com.example.apps.app.manager.service.DELETE_GDRIVE_APPS");
        gdriveManager = new GdriveManager(activity);
        // This must come after gdriveManager is assigned, because showSignIn calls login(), which
        // uses the manager.
        if (!gdriveManager.isLoggedIn()) showSignIn();
    }

    @Override
    protected boolean isLoggedIn() {
        return gdriveManager.isLoggedIn();
    }

    @Override
    protected void login() {
        gdriveManager.login();
    }

    @Override
    protected CloudTask newTask() {
        // Each load gets a new task built from the activity.
        return new DriveTask(activity);
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results, such as the result of a sign-in, go to the manager.
        return gdriveManager.handleActivityResult(requestCode, resultCode, data);
    }
}
