package lib.core.apps.util;

import android.app.Activity;

import shell.ExternalStorage;

/** The App Manager's start: whether the root shell answers. */
public class AppManagerInit {

    public static boolean init(Activity activity) {
        return ExternalStorage.run("id").isSuccess();
    }
}
