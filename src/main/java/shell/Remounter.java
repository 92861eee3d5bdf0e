/*
 * Finds the mount that holds a path and remounts it with a new option such as "rw". readMounts
 * turns /proc/mounts into MountEntry rows, reading the file directly when it can and through a
 * shell "cat" otherwise. findMountByPath canonicalizes the path and walks up its parents until one
 * equals a mount point. remount compares the mount's first option with the wanted one and runs
 * mount commands until one succeeds; remountPath and remountFile chain these steps.
 */
package shell;

import android.text.TextUtils;
import android.util.Log;

import file.util.StoragePaths;
import shell.exec.Shell;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Remounter {

  public static class MountEntry {
    public String device;
    public String mountPoint;
    public String fsType;
    public String options;

    /**
     * The first four fields are device, mount point, type and options; readMounts passes only rows
     * with six fields.
     */
    public MountEntry(String[] mountRow) {
      this.device = mountRow[0];
      this.mountPoint = mountRow[1];
      this.fsType = mountRow[2];
      this.options = mountRow[3];
    }

    public String getFirstOption() {
      if (options != null) {
        // For example, "ro,relatime" gives "ro", which remount compares with the requested option.
        return options.split(",")[0];
      }
      return "";
    }
  }

  public static String firstOptionOf(MountEntry mount) {
    if (mount != null) return mount.getFirstOption();
    return "";
  }

  public static String remountCommand(MountEntry mount, String newOption) {
    // For "rw" and mount point /system this yields "mount -o remount,rw <device> /system".
    return String.format("mount -o remount,%s %s %s", newOption, mount.device, mount.mountPoint);
  }

  public static MountEntry findMount(File file) {
    return findMountByPath(file.getAbsolutePath());
  }

  public static MountEntry findMountByPath(String path) {
    try {
        // Resolves symlinks and "..", so the path can match a real mount point; on IOException the
        // path is left as given.
        path = new File(path).getCanonicalPath();
    } catch (IOException e) { }

    List<MountEntry> mounts = readMounts();

    // walk up the path until a mount point matches
    while ((path != null) && (mounts != null)) {
      for (MountEntry mount : mounts) {
        if(mount.mountPoint.equals(path)) {
          return mount;
        }
      }

      if (path.equals("/")) {
        path = null;
      } else {
        path = new File(path).getParent();
        // getParent returns null for a path with no parent, such as a single relative name, so "/"
        // is still tried last.
        if (path == null) path = "/";
      }
    }

    return null;
  }

  public static List<MountEntry> readMounts() {
    List<MountEntry> mountList = new ArrayList<>();

    if (new File("/proc/mounts").canRead()) {
      try {
          BufferedReader reader = new BufferedReader(new FileReader("/proc/mounts"));
          try {
              String line = null;
              while ((line = reader.readLine()) != null) {
                  // Fields are split on runs of whitespace, and any line that does not have
                  // exactly six fields is skipped.
                  String[] split = line.split("\\s+");

                  if (split.length == 6) {
                      mountList.add(new MountEntry(split));
                  }
              }
          } finally {
              reader.close();
          }

          // if we found it, we are good to go
          if (!mountList.isEmpty()) return mountList;
      } catch(IOException e) {
        Log.e("Remounter", "Failed reading /proc/mounts", e);
        // Partial rows are dropped so the shell read does not add them a second time.
        mountList.clear();
      }
    }

    // fall back to reading the file through a shell command
    String command = "cat \"/proc/mounts\"";
    Shell.Result result = ExternalStorage.run(command);

    // On failure or empty output the list stays empty; it is never null.
    if (result.isSuccess() && !TextUtils.isEmpty(result.stdout)) {
        // add whole file at once
        String[] procmounts = result.stdout.split("\n");

        for (String line : procmounts) {
            String[] split = line.split("\\s+");

            if (split.length == 6) {
                mountList.add(new MountEntry(split));
            }
        }
    }

    return mountList;
  }

  public static boolean remountSystemRw() {
    // Remounts the mount holding StoragePaths.SYSTEM read-write.
    return remountFile(StoragePaths.SYSTEM, "rw");
  }

  public static boolean remount(MountEntry mount, String newOption) {
    String oldOption = firstOptionOf(mount);

    // Nothing is run when the first option already equals the requested one.
    if (oldOption.equals(newOption)) {
      Log.i("Remounter", mount.mountPoint + " is already mounted " + newOption);
      return true;
    }

    String mountCmd = remountCommand(mount, newOption);
    String busybox = BinaryPaths.pathOf("busybox");
    boolean success = false;

    // /system gets two extra attempts first: plain mount without a device, then busybox with the
    // mount point only.
    if (mount.mountPoint.equals("/system")) {
      String systemCmd = "mount -o remount," + newOption + " /system";
      if (ExternalStorage.run(systemCmd).isSuccess()) return true;
      if (ExternalStorage.run(busybox + " mount -o remount," + newOption + " " + mount.mountPoint).isSuccess()) return true;
    }

    // Then busybox with the full device command, and, only if that fails, busybox with the mount
    // point alone.
    success |= ExternalStorage.run(busybox + " " + mountCmd).isSuccess();
    if (!success) {
      success |= ExternalStorage.run(busybox + " mount -o remount," + newOption + " " + mount.mountPoint).isSuccess();
    }
    return success;
  }

  public static boolean remountFile(File file, String mountToOption) {
    return remountPath(file.getAbsolutePath(), mountToOption);
  }

  public static boolean remountPath(String path, String mountToOption) {
    // A null argument or a path with no matching mount gives false without running anything.
    if ((path == null) || (mountToOption == null)) return false;
    MountEntry mount = Remounter.findMountByPath(path);
    if (mount != null) {
      return Remounter.remount(mount, mountToOption);
    } else {
      return false;
    }
  }

}
