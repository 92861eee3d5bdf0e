package shell.exec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A shell process ("sh", or "su" for root): the command is written to its standard input, and the
 * result holds what it printed and its exit code.
 */
public class Shell {

    public static class Result {
        public String stdout;
        public String stderr;
        /** -1 when the shell could not be run. */
        public int exitCode = -1;

        public boolean isSuccess() {
            return exitCode == 0;
        }
    }

    private final String shell;
    private long timeoutMs;

    public Shell(String shell) {
        this.shell = shell;
    }

    /** A command still running after ms milliseconds is killed; 0: no limit. */
    public Shell withTimeout(long ms) {
        timeoutMs = ms;
        return this;
    }

    public Result execute(String command) {
        Result result = new Result();
        Process process = null;
        try {
            process = new ProcessBuilder(shell).start();
            ByteArrayOutputStream stdout = new ByteArrayOutputStream();
            ByteArrayOutputStream stderr = new ByteArrayOutputStream();
            Thread out = drain(process.getInputStream(), stdout);
            Thread err = drain(process.getErrorStream(), stderr);
            try (OutputStream in = process.getOutputStream()) {
                in.write((command + "\nexit\n").getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                // the shell ended before reading all of its input
            }
            if (timeoutMs > 0 && !process.waitFor(timeoutMs, java.util.concurrent.TimeUnit.MILLISECONDS)) {
                process.destroyForcibly();
            }
            result.exitCode = process.waitFor();
            out.join();
            err.join();
            result.stdout = stdout.toString("UTF-8");
            result.stderr = stderr.toString("UTF-8");
        } catch (IOException e) {
            result.stderr = e.getMessage();
        } catch (InterruptedException e) {
            if (process != null) {
                process.destroyForcibly();
            }
            Thread.currentThread().interrupt();
            result.stderr = e.getMessage();
        }
        return result;
    }

    private static Thread drain(final InputStream stream, final ByteArrayOutputStream into) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[8192];
                try {
                    for (int n; (n = stream.read(buffer)) != -1; ) {
                        into.write(buffer, 0, n);
                    }
                } catch (IOException ignored) {
                }
            }
        });
        thread.start();
        return thread;
    }
}
