package com.valdaza.apps.rom.installer.recovery.twrp;

import android.content.Context;

import file.util.FileUtils;
import shell.DevicePaths;
import shell.ExternalStorage;
import shell.RebootCommands;

import java.io.File;

/**
 * Builds a TWRP OpenRecoveryScript, one command a line in the order the calls were made. execute()
 * copies it to /cache/recovery/openrecoveryscript as root and reboots to recovery, where TWRP runs
 * it.
 */
public class TwrpScriptBuilder {

    private static final File scriptFile = new File("/cache/recovery", "openrecoveryscript");

    private final Context context;
    private final StringBuilder script = new StringBuilder();

    public TwrpScriptBuilder(Context context) {
        this.context = context;
    }

    /** Backs up system, data, cache and boot into a backup of this name. */
    public TwrpScriptBuilder setName(String name) {
        return add("backup SDCB " + name);
    }

    /** Wipes "data", "cache" or "dalvik" (a leading "/" is dropped). */
    public TwrpScriptBuilder formatPartition(String partition) {
        return add("wipe " + (partition.startsWith("/") ? partition.substring(1) : partition));
    }

    public TwrpScriptBuilder formatData() {
        return formatPartition("data");
    }

    public TwrpScriptBuilder formatCache() {
        return formatPartition("cache");
    }

    public TwrpScriptBuilder wipeDalvikCache() {
        return formatPartition("dalvik");
    }

    /**
     * Restores the named backup's chosen partitions (BackupList's TwrpFlasher call): S system,
     * D data, C cache, R recovery, B boot, E sd-ext.
     */
    public TwrpScriptBuilder backup(String name, boolean system, boolean data, boolean cache,
                                    boolean recovery, boolean boot, boolean sdExt) {
        return add("restore " + name + " " + (system ? "S" : "") + (data ? "D" : "") + (cache ? "C" : "")
                + (recovery ? "R" : "") + (boot ? "B" : "") + (sdExt ? "E" : ""));
    }

    public TwrpScriptBuilder installZip(String path) {
        return add("install " + path);
    }

    public boolean execute() {
        File commandFile = new File(context.getFilesDir(), "openrecoveryscript");
        context.getFilesDir().mkdirs();
        if (!FileUtils.writeText(commandFile, script.toString())) return false;
        boolean copied = ExternalStorage.run(
                "mkdir -p " + DevicePaths.of(scriptFile.getParent()),
                "cat \"" + commandFile + "\" > \"" + DevicePaths.of(scriptFile.getPath()) + "\"").isSuccess();
        commandFile.delete();
        return copied && RebootCommands.execute(RebootCommands.RebootType.Reboot_Recovery);
    }

    private TwrpScriptBuilder add(String command) {
        script.append(command).append('\n');
        return this;
    }
}
