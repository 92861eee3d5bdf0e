package com.jrummyapps.android.roottools.commands;

import android.os.Build;

import androidx.annotation.NonNull;

import app.reflect.ArrayUtils;
import app.root.core.report.ShellException;
import app.root.core.report.ShellExecutor;
import app.root.shell.ShellUtils;

import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.roottools.box.BusyBox;
import com.jrummyapps.android.roottools.box.ToolBox;
import com.jrummyapps.android.roottools.box.ToyBox;
import com.jrummyapps.android.roottools.box.UtilityBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds and runs ls -l through a utility box, and turns each output line into an LsEntry.
 */
public class LsCommand {

    private static volatile LsCommand instance;

    private final LsOutputParser parser;
    private final UtilityBox utility;
    private final boolean directoryItself;
    private final boolean includeDotEntries;
    private final boolean showInode;
    private final boolean numericIds;

    LsCommand(LsCommandBuilder builder) {
        this.parser = builder.parser;
        this.utility = builder.utility;
        this.directoryItself = builder.directoryItself;
        this.includeDotEntries = builder.includeDotEntries;
        this.showInode = builder.showInode;
        this.numericIds = builder.numericIds;
    }

    /**
     * Lazy double-checked init on a volatile field. The default builder picks the utility and
     * parser once, and they stay for the process.
     */
    public static LsCommand getInstance() {
        if (instance == null) {
            synchronized (LsCommand.class) {
                if (instance == null) {
                    instance = builder().build();
                }
            }
        }
        return instance;
    }

    /**
     * A shell failure yields an empty list, indistinguishable from an empty directory.
     */
    public static List<LsEntry> listFiles(boolean useRoot, @NonNull String path) {
        LsCommand command = getInstance();
        try {
            return command.list(useRoot, path);
        } catch (ShellException ignored) {
            return Collections.emptyList();
        }
    }

    public static LsCommandBuilder builder() {
        return new LsCommandBuilder();
    }

    /**
     * True only on rooted devices, and then only for unreadable files or one of the listed system
     * paths.
     */
    public static boolean requiresRootAccess(LocalFile file) {
        String[] restrictedPaths = {"/", "/proc", "/system/bin", "/system/xbin"};
        return ShellUtils.isRooted() && (!file.canRead() || ArrayUtils.contains(restrictedPaths, file.absolutePath));
    }

    /**
     * Build the {@code ls} command for the given path using the configured utility box.
     * The returned command is used internally when listing directory contents.
     *
     * @param path the path to list.
     * @return the full shell command string.
     */
    public String buildCommand(@NonNull String path) {
        // This is a single left-to-right pass: "/a//b" becomes "/a/b", but "/a///b" becomes
        // "/a//b".
        path = path.replaceAll("//", "/");
        StringBuilder cmd = new StringBuilder();

        if (this.utility != null) {
            // With no utility box the bare ls found by the shell is run.
            cmd.append(this.utility.absolutePath).append(' ');
        }

        cmd.append("ls -l");

        if (this.includeDotEntries) {
            // ToolBox gets 'a', which also lists . and ..; parseListing drops those. Other tools
            // get 'A'.
            if (this.utility instanceof ToolBox) {
                cmd.append('a');
            } else {
                cmd.append('A');
            }
        }

        if (this.directoryItself) {
            cmd.append('d');
        }

        if (this.showInode) {
            cmd.append('i');
        }

        if (this.numericIds) {
            cmd.append('n');
        }

        // Wrap path in single quotes so the shell does not expand it
        cmd.append(" '").append(path.replace("'", "'\\''")).append("'");

        // With default builder options and the path "/da'ta", the result is "<box path> ls -lAn
        // '/da'\''ta'".
        return cmd.toString();
    }

    /**
     * Run {@code ls -l} on the given path and parse its output.
     *
     * @param baseShell the shell used to run the command.
     * @param path      the path that was listed.
     * @return a list of {@link LsEntry} objects.
     */
    public List<LsEntry> parseListing(@NonNull ShellExecutor.ShellCommand baseShell, @NonNull String path) {
        String ls = buildCommand(path);
        List<LsEntry> entries = new ArrayList<>();
        // Lines that fail to parse are logged and skipped, so a partly unreadable listing still
        // returns the rest.
        for (String line : baseShell.execute(ls).lines) {
            // Skip total line
            if (line.startsWith("total")) {
                continue;
            }

            try {
                LsEntry entry = this.parser.parseEntry(path, line);
                // Skip . and ..
                if (".".equals(entry.name) || "..".equals(entry.name)) {
                    continue;
                }
                entries.add(entry);
            } catch (LsOutputParser.LsParseException e) {
                e.printStackTrace();
            }
        }

        return entries;
    }

    /**
     * List files using {@code ls -l}.
     *
     * @param useRoot if true uses the root shell. If false, it uses the normal user shell.
     * @param path    the path to list.
     * @return a list of {@link LsEntry} objects.
     */
    public List<LsEntry> list(boolean useRoot, @NonNull String path) throws ShellException {
        // Only the choice of shell depends on useRoot; the command and parser are the same either
        // way.
        ShellExecutor.ShellCommand baseShell = useRoot ? ShellExecutor.rootShell.shellCommand() : ShellExecutor.userShell.shellCommand();
        return parseListing(baseShell, path);
    }

    public static final class LsCommandBuilder {
        LsOutputParser parser;
        /**
         * Evaluated when the builder is created, and may be null.
         */
        UtilityBox utility = ShellUtils.getUtilityBox();
        boolean directoryItself = false;
        boolean includeDotEntries = true;
        boolean showInode = false;
        boolean numericIds = true;

        LsCommandBuilder() {
        }

        /**
         * An explicit parser wins. Otherwise the utility type decides, and with no known box the
         * API level picks: ModernLsParser from Android 7.0 (N), LegacyLsParser before.
         */
        public LsCommand build() {
            if (this.parser == null) {
                if (this.utility instanceof BusyBox) {
                    this.parser = new BusyBoxLsParser(this.directoryItself);
                } else if (this.utility instanceof ToyBox) {
                    this.parser = new ModernLsParser(this.directoryItself);
                } else if (this.utility instanceof ToolBox) {
                    this.parser = new LegacyLsParser(this.directoryItself);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    this.parser = new ModernLsParser(this.directoryItself);
                } else {
                    this.parser = new LegacyLsParser(this.directoryItself);
                }
            }
            return new LsCommand(this);
        }
    }
}
