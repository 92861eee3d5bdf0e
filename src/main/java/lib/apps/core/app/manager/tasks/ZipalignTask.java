/*
 * Re-aligns each selected APK: zipalign writes an aligned copy into this app's cache folder, the
 * copy is written back over the original APK, and the temporary file is then deleted.
 */
package lib.apps.core.app.manager.tasks;

import android.content.Context;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.app.manager.types.AppInfo;

public class ZipalignTask extends AppTask {

    public ZipalignTask(Context context) {
        super(context);
    }

    public void zipalignApps(AppInfo[] apps) {
        run(R.string.am_action_zipalign, apps, new Step() {
            @Override
            public String command(AppInfo app) {
                // zipalign -f overwrites any earlier temporary file, and 4 is the alignment in
                // bytes. Each step runs only if the step before it succeeded, so the original APK
                // is overwritten only after alignment has worked.
                return "zipalign -f 4 " + quote(app.sourceDir) + " " + quote(tmp(app)) + " && cp -f " + quote(tmp(app)) + " " + quote(app.sourceDir) + " && rm -f " + quote(tmp(app));
            }
        });
    }

    /** The aligned copy, in the app's cache folder before it replaces the APK. */
    private String tmp(AppInfo app) {
        // For the package com.example.app this gives <cacheDir>/com.example.app.aligned.apk.
        return context.getCacheDir() + "/" + app.packageName + ".aligned.apk";
    }
}
