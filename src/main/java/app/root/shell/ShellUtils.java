/*
 * Helpers for running shell tools. One finds a binary's path by searching the PATH directories and
 * then the app's files directory, one picks which multi-call tool set to use, and one reports
 * whether the su check found a usable su.
 */
package app.root.shell;

import android.content.Context;
import android.os.Build;

import app.lifecycle.AppContextProvider;
import app.root.path.PathEnvironment;

import com.jrummyapps.android.roottools.box.BusyBox;
import com.jrummyapps.android.roottools.box.ToolBox;
import com.jrummyapps.android.roottools.box.ToyBox;
import com.jrummyapps.android.roottools.box.UtilityBox;
import com.jrummyapps.android.roottools.checks.SuCheck;

import java.io.File;

public class ShellUtils {

    /**
     * Directories are tried in pathDirs order, and the first existing match wins, so an earlier
     * directory shadows a later one with the same binary.
     */
    public static String resolveBinaryPath(String binName) {
        // Search in known PATH locations first
        for (String dir : PathEnvironment.pathDirs) {
            File binFile = new File(dir, binName);
            if (binFile.exists()) {
                return binFile.getAbsolutePath();
            }
        }
        // If not found, check the application's internal files directory
        Context context = AppContextProvider.getDefaultApplication();
        // The context can be null, for example before an application is registered, in which case
        // the files directory is skipped.
        if (context != null) {
            File internalBin = new File(context.getFilesDir(), binName);
            if (internalBin.exists()) {
                return internalBin.getAbsolutePath();
            }
        }
        // Falling back to the bare name lets the caller still pass it to a shell, which then does
        // its own lookup.
        return binName; // Return original if not found
    }

    public static UtilityBox getUtilityBox() {
        BusyBox busyBox = BusyBox.getInstance();
        // BusyBox wins whenever it exists, on any API level.
        if (busyBox.exists()) {
            return busyBox; }
        // ToyBox is only considered on API 23 (M) and above.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            ToyBox toyBox = ToyBox.getInstance();
            if (toyBox.exists()) {
                return toyBox; }
        }
        // ToolBox is returned without an existence check, so this method never returns null.
        return ToolBox.getInstance();
    }

    public static boolean isRooted() {
        // Reads the usable field cached on the SuCheck singleton; no new check is run here.
        return SuCheck.getInstance().usable;
    }

    


}
