/*
 * Runs power actions as shell commands through ExternalStorage.run: reboot, shutdown, reboot into
 * recovery or the bootloader, a hot reboot by killing system processes, and a restart of the
 * system UI process. execute maps each RebootType to a short list of commands and tries them in
 * order. It returns true at the first reported success and false when every attempt fails.
 * getRecoveryCommand picks a device-specific command by matching the build's device or model name,
 * and rebootWithRecoveryFallback tries that command before falling back to the plain recovery
 * reboot.
 */
package shell;

import android.os.Build;

import shell.exec.Shell;

public class RebootCommands {

  public enum RebootType {
    Reboot,
    Hot_Reboot,
    Shutdown,
    Reboot_Recovery,
    Special_Reboot_Recovery,
    Reboot_Bootloader,
    Restart_Statusbar,
  }

  /**
   * Device specific command that boots into recovery, or null if the device is not known.
   */
  public static String getRecoveryCommand() {
      // Each branch accepts a match on either DEVICE or MODEL, and the first matching branch wins;
      // several branches return the same command.
      String d = Build.DEVICE;
      String m = Build.MODEL;

      if (d.equals("droidx") || m.equals("droidx") ||
          d.equals("shadow")  || m.equals("shadow")   ||
          d.equals("droid2") || m.equals("droid2")) {
          return "rm /cache/recovery/command ; echo 1 > /data/.recovery_mode ; sync ; reboot";
      } else if (d.equals("vega") || m.equals("vega")) {
          return "echo start > /proc/ota";
      } else if (d.equals("encore") || m.equals("encore")) {
          return "dd if=/dev/zero of=/rom/bcb bs=64 count=1 ; echo 'recovery' >> /rom/bcb ; reboot";
      } else if (d.equals("captivatemtd") || m.equals("captivatemtd") ||
          d.equals("showcasemtd") || m.equals("showcasemtd") ||
          d.equals("mesmerizemtd") || m.equals("mesmerizemtd") ||
          d.equals("fascinatemtd") || m.equals("fascinatemtd") ||
          d.equals("vibrantmtd") || m.equals("vibrantmtd")     ||
          d.equals("galaxysbmtd") || m.equals("galaxysbmtd")   ||
          d.equals("galaxysmtd") || m.equals("galaxysmtd")) {
          return "echo 1 > /cache/.startrecovery ; sync ; reboot";
      } else if (d.equals("p999") || m.equals("p999") ||
          d.equals("p990") || m.equals("p990")) {
          return "echo 'boot-recovery' | dd of=/dev/block/mmcblk0p3 seek=6144 bs=1 ; reboot";
      } else if (d.equals("p920") || m.equals("p920")) {
          return "echo '518 R 1' > /sys/kernel/kobject_lge_nvdata/dynamic_nvdata_raw_write ; reboot";
      } else if (d.equals("droid2we") || m.equals("droid2we") ||
          d.equals("targa") || m.equals("targa") ||
          d.equals("daytona") || m.equals("daytona") ||
          d.equals("solana") || m.equals("solana")) {
          return "rm /cache/recovery/command ; echo 1 > /data/.recovery_mode ; sync ; reboot";
      } else if (d.equals("epicmtd") || m.equals("epicmtd")) {
          return "/system/xbin/busybox devmem 0x57fff800 32 0x5EC0B007; sync ; reboot";
      } else if (d.equals("maserati") || m.equals("maserati") ||
          d.equals("spyder") || m.equals("spyder")) {
          return "rm /cache/recovery/command ; echo 1 > /data/.recovery_mode ; sync ; reboot";
      } else if (d.equals("p1") || m.equals("p1") ||
          d.equals("p1c") || m.equals("p1c")) {
          return "echo 1 > /cache/.startrecovery ; sync ; reboot";
      }

      // No known name matched, so callers have no device-specific command to run.
      return null;
  }

  public static boolean execute(RebootType which) {
    // Two paths are tried for each action; when pathOfOrNull returns null, the bare name is used
    // and the shell resolves it.
    String reboot = BinaryPaths.pathOf("reboot");
    String rebootSlash = BinaryPaths.pathOfOrNull("reboot");
    if (rebootSlash == null) rebootSlash = "reboot";

    switch (which) {
      case Reboot:
        if (ExternalStorage.run(reboot).isSuccess()) return true;
        if (ExternalStorage.run(rebootSlash).isSuccess()) return true;
        break;
      // Tries killing zygote first and then system_server, first with the pathOf busybox and then
      // with the pathOfOrNull one if it exists.
      case Hot_Reboot:
        String b = BinaryPaths.pathOf("busybox");
        if (ExternalStorage.run(b + " killall zygote").isSuccess()) return true;
        if (ExternalStorage.run(b + " killall system_server").isSuccess()) return true;
        String bSlash = BinaryPaths.pathOfOrNull("busybox");
        if (bSlash != null) {
          if (ExternalStorage.run(bSlash + " killall zygote").isSuccess()) return true;
          if (ExternalStorage.run(bSlash + " killall system_server").isSuccess()) return true;
        }
        break;
      case Restart_Statusbar:
        if (ExternalStorage.run(BinaryPaths.pathOf("busybox") + " killall com.android.systemui").isSuccess()) return true;
        // bSlash is in scope here because it was declared in the earlier case of the same switch,
        // but it must be assigned before use in this case.
        bSlash = BinaryPaths.pathOfOrNull("busybox");
        if (bSlash != null) {
          if (ExternalStorage.run(bSlash + " killall com.android.systemui").isSuccess()) return true;
        }
        break;
      case Shutdown:
        // The "-p" argument asks reboot to power off.
        if (ExternalStorage.run(reboot + " -p").isSuccess()) return true;
        if (ExternalStorage.run(rebootSlash + " -p").isSuccess()) return true;
        break;
      case Reboot_Recovery:
        if (ExternalStorage.run(reboot + " recovery").isSuccess()) return true;
        if (ExternalStorage.run(rebootSlash + " recovery").isSuccess()) return true;
        break;
      case Special_Reboot_Recovery:
        // Returns its result directly, so no break is needed.
        return rebootWithRecoveryFallback();
      case Reboot_Bootloader:
        if (ExternalStorage.run(reboot + " bootloader").isSuccess()) return true;
        if (ExternalStorage.run(rebootSlash + " bootloader").isSuccess()) return true;
        break;
    }
    // Reached only when every attempt for the chosen type reported failure.
    return false;
  }

  public static boolean rebootWithRecoveryFallback() {
    String recoveryCommand = getRecoveryCommand();
    boolean rebooted = false;
    // With no device-specific command, the code goes straight to the fallback.
    if (recoveryCommand != null) {
      Shell.Result result = ExternalStorage.run(recoveryCommand);
      if (result.isSuccess()) rebooted = true;
    }

    // The result of the plain recovery reboot becomes the return value; a successful device
    // command skips it.
    if (!rebooted) {
      // since the other reboot method failed, try this option
      return execute(RebootType.Reboot_Recovery);
    }

    return rebooted;
  }

}
