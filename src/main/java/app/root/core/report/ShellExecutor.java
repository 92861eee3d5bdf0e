package app.root.core.report;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import app.root.path.PathEnvironment;
import shell.exec.Shell;

/**
 * The root shell (su) and the user shell (sh): runs commands through {@link Shell} and hands back
 * their output as lines.
 */
public class ShellExecutor {

    public static final ShellExecutor rootShell = new ShellExecutor("su");
    public static final ShellExecutor userShell = new ShellExecutor("sh");

    private final String shell;

    ShellExecutor(String shell) {
        this.shell = shell;
    }

    /** A binary as this shell sees it. */
    public Command command(String path) {
        return new Command(path);
    }

    /**
     * The shell's version ({@code su -v}, or {@code su -V} for the version code), or null when
     * the shell is missing or prints nothing.
     */
    public String getVersion(boolean versionCode) {
        try {
            Process process = new ProcessBuilder(shell, versionCode ? "-V" : "-v").start();
            List<String> lines = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                process.getOutputStream().close();
                for (String line; (line = reader.readLine()) != null; ) lines.add(line.trim());
                process.waitFor();
            } finally {
                process.getErrorStream().close();
            }
            return lines.isEmpty() || lines.get(0).isEmpty() ? null : lines.get(0);
        } catch (Exception e) {
            return null;
        }
    }

    /** A runner for commands; fails when the shell is not on the PATH. */
    public ShellCommand shellCommand() throws ShellException {
        if (PathEnvironment.findInPath(shell) == null) {
            throw new ShellException(shell + " not found");
        }
        return new ShellCommand();
    }

    public class Command {
        private final String path;

        Command(String path) {
            this.path = path;
        }

        public boolean isExecutable() {
            String quoted = "'" + path.replace("'", "'\\''") + "'";
            return new Shell(shell).execute("[ -f " + quoted + " ] && [ -x " + quoted + " ]").isSuccess();
        }
    }

    public class ShellCommand {

        public CommandResult execute(String command) {
            Shell.Result result = new Shell(shell).execute(command);
            List<String> lines = new ArrayList<>();
            if (result.stdout != null && !result.stdout.isEmpty()) {
                for (String line : result.stdout.split("\n")) lines.add(line);
            }
            return new CommandResult(lines, result.exitCode);
        }
    }

    public static class CommandResult {
        public final List<String> lines;
        public final int exitCode;

        CommandResult(List<String> lines, int exitCode) {
            this.lines = lines;
            this.exitCode = exitCode;
        }
    }
}
