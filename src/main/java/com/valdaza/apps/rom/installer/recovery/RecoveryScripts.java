/*
 * Builds recovery script commands and hands them to the recovery: ScriptBuilder appends one
 * command per line to an in-memory buffer, saveCommandFile writes it to the app's files directory,
 * and runAndReboot copies that file to /cache/recovery/extendedcommand and reboots into recovery.
 * Dalvik cache wiping goes through a separate shell script written to /cache and invoked from the
 * command list with run_program.
 */
package com.valdaza.apps.rom.installer.recovery;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.valdaza.apps.rom.installer.util.RomUtils;

import shell.ExternalStorage;
import shell.RebootCommands;
import shell.DevicePaths;
import shell.exec.Shell.Result;
import file.util.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecoveryScripts {

    /**
     * Target path that run_program points at; wipeDalvikCache copies the generated shell script
     * here.
     */
    public static final File wipeDalvikScript = new File("/cache/dowipedalvikcache.sh");

    private static final File extendedCommandFile = new File("/cache/recovery", "extendedcommand");

    /**
     * Writes a one-line shell loop that mounts data, cache, system and sd-ext, deletes each
     * dalvik-cache folder, then unmounts every one but cache; the script goes to the app files
     * directory first and is copied into /cache by a shell command.
     */
    public static void wipeDalvikCache(Context context) {
        String partitions = "data " + "cache " + "system " + "sd-ext";
        String mounts = "data " + "system " + "sd-ext";
        StringBuilder script = new StringBuilder();
        script.append("for partition in ").append(partitions).append(" ; ");
        script.append("do mount /$partition").append(" ; ");
        script.append("rm -rf /$partition/dalvik-cache").append(" ; ");
        script.append("done").append(" ; ");
        script.append("for partition in ").append(mounts).append(" ; ");
        script.append("do umount /$partition").append(" ; ");
        script.append("done");
        File myWipeDalvikScript = new File(context.getFilesDir(), "dowipedalvikcache.sh");
        FileUtils.writeText(myWipeDalvikScript, script.toString());
        ExternalStorage.run("cat  " + myWipeDalvikScript + " > " + DevicePaths.of(wipeDalvikScript.getPath()));
    }

    /**
     * Apart from the dalvik wipe, which writes its script at once, commands only accumulate in
     * script in call order until saveCommandFile or runAndReboot runs; each builder method returns
     * this for chaining.
     */
    public static class ScriptBuilder {

        private Context context;
        private StringBuilder script;

        public ScriptBuilder(Context context) {
            this.context = context;
            this.script = new StringBuilder();
        }

        /**
         * Rewrites the path through RomUtils.replaceSdcardPath and wraps the backup_rom call in
         * assert.
         */
        public ScriptBuilder backupRom(String backupPath) {
            backupPath = RomUtils.replaceSdcardPath(backupPath);
            script.append("assert(backup_rom(\"" + backupPath + "\"));");
            script.append("\n");
            return this;
        }

        /**
         * Overwrites the extendedcommand file in the app files directory with the whole buffer and
         * returns the write result; the buffer itself is kept.
         */
        public boolean saveCommandFile() {
            File filesDir = context.getFilesDir();
            File commandFile = new File(filesDir, "extendedcommand");
            filesDir.mkdirs();
            return FileUtils.writeText(commandFile, script.toString());
        }

        /**
         * The name dalvik is special-cased into the cache wipe; any other name gets a leading
         * slash if missing, so system becomes format("/system").
         */
        public ScriptBuilder formatPartition(String partition) {
            if (partition.equals("dalvik")) {
                return wipeDalvikCache();
            }

            if (!partition.startsWith("/")) {
                partition = "/" + partition;
            }

            script.append("format(\"" + partition + "\");");
            script.append("\n");
            return this;
        }

        public ScriptBuilder formatCache() {
            script.append("format(\"/cache\");");
            script.append("\n");
            return this;
        }

        public ScriptBuilder formatData() {
            script.append("format(\"/data\");");
            script.append("\n");
            return this;
        }

        public ScriptBuilder installZip(String zipPath) {
            zipPath = RomUtils.replaceSdcardPath(zipPath);
            script.append("assert(install_zip(\"" + zipPath + "\"));");
            script.append("\n");
            return this;
        }

        /**
         * Prints a banner through ui_print: a divider of # the width of the header, the header, a
         * timestamp line of the same width, and another divider, padded by blank lines.
         */
        public ScriptBuilder printHeader() {
            String header = "";
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
                header += "# " + packageInfo.applicationInfo.loadLabel(pm).toString();
                header += " v. " + packageInfo.versionName + " " + "#";
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // If the package lookup failed the header is empty, so the divider is empty and so is
            // the timestamp line, since spaces goes negative and its loop never runs.
            String divider = "";
            for (int i = 0; i < header.length(); i++) {
                divider += "#";
            }
            String timeStamp = new SimpleDateFormat("MMM dd, yyyy").format(new Date());
            // A 20-character header and 12-character timestamp give spaces 8 and middle 4,
            // producing # plus four spaces, the timestamp, two spaces and #, again 20 characters
            // wide.
            int spaces = header.length() - timeStamp.length();
            int middle = spaces / 2;
            String timeStampSpaces = "";
            for (int i = 0; i < spaces; i++) {
                if (i != 0 && i != spaces - 1) {
                    timeStampSpaces += " ";
                } else {
                    timeStampSpaces += "#";
                }
                if (i == middle) {
                    timeStampSpaces += timeStamp;
                }
            }

            uiPrint("");
            uiPrint(divider);
            uiPrint(header);
            uiPrint(timeStampSpaces);
            uiPrint(divider);
            uiPrint("");
            return this;
        }

        /**
         * Emits restore_rom with the rewritten path and five partition tokens, each quoted as
         * given.
         */
        public ScriptBuilder restoreRom(String romPath, String boot, String system,
                                        String data, String cache, String sdExt) {
            romPath = RomUtils.replaceSdcardPath(romPath);
            script.append("assert(restore_rom(\"" + romPath + "\", ");
            script.append("\"" + boot + "\", ");
            script.append("\"" + system + "\", ");
            script.append("\"" + data + "\", ");
            script.append("\"" + cache + "\", ");
            script.append("\"" + sdExt + "\"));");
            script.append("\n");
            return this;
        }

        /**
         * Maps each flag to its token or the no form, so true, false, true, true, false gives
         * boot, nosystem, data, cache, nosd-ext.
         */
        public ScriptBuilder restoreRomWithFlags(String romPath, boolean boot,
                                                 boolean system, boolean data, boolean cache, boolean sdExt) {
            return restoreRom(romPath, boot ? "boot" : "noboot",
                    system ? "system" : "nosystem",
                    data ? "data" : "nodata",
                    cache ? "cache" : "nocache",
                    sdExt ? "sd-ext" : "nosd-ext");
        }

        /**
         * Saves the buffer, then in one shell call creates /cache/recovery and copies the file
         * into extendedcommand; only on success is the local copy deleted and the reboot to
         * recovery run, whose result is returned.
         */
        public boolean runAndReboot() {
            File commandFile = new File(context.getFilesDir(), "extendedcommand");
            saveCommandFile();

            if (commandFile.exists()) {
                Result result = ExternalStorage.run(
                        "mkdir -p " + DevicePaths.of("/cache/recovery"),
                        "cat \"" + commandFile + "\" > \"" + DevicePaths.of(extendedCommandFile.getPath()) + "\"");
                if (result.isSuccess()) {
                    commandFile.delete();
                    return RebootCommands.execute(RebootCommands.RebootType.Special_Reboot_Recovery);
                }
            }
            return false;
        }

        public ScriptBuilder runProgram(String path) {
            script.append("run_program(\"" + path + "\");");
            script.append("\n");
            return this;
        }

        public ScriptBuilder uiPrint(String text) {
            script.append("ui_print(\"" + text + "\");");
            script.append("\n");
            return this;
        }

        /**
         * Writes the wipe script immediately, then queues run_program on its /cache path so
         * recovery executes it.
         */
        public ScriptBuilder wipeDalvikCache() {
            RecoveryScripts.wipeDalvikCache(context);
            return runProgram(wipeDalvikScript.getPath());
        }
    }

}
