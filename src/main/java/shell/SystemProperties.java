package shell;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * File searches on the device's storage.
 */
public class SystemProperties {

    /** The files under dir (at any depth) whose names match the glob, as find lists them. */
    public static List<File> findFiles(Context context, String dir, String glob) {
        List<File> files = new ArrayList<>();
        shell.exec.Shell.Result result = ExternalStorage.runCommand(
                "find \"" + dir + "\" -type f -name '" + glob + "' 2>/dev/null");
        if (result.stdout != null) {
            for (String line : result.stdout.split("\n")) {
                if (!line.isEmpty()) files.add(new File(line));
            }
        }
        return files;
    }
}
