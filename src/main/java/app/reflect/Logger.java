/*
 * Fans each log call out to every printer in the shared printers array. Static log hands the
 * message and arguments to a single broadcaster Printer, which walks whatever array is current at
 * that moment.
 */
package app.reflect;

import java.util.ArrayList;
import java.util.List;

public final class Logger {
    private static final List<Logger.Printer> printerList = new ArrayList();
    private static final Logger.Printer broadcaster = new Logger.Printer() {
        @Override
        public void log(String message, Object... args) {
            // The volatile field is read once, so the loop works on one snapshot even if another
            // thread assigns a new array mid-call.
            Logger.Printer[] currentPrinters = Logger.printers;
            int count = currentPrinters.length;

            for(int i = 0; i < count; ++i) {
                Logger.Printer printer = currentPrinters[i];
                printer.log(message, args);
            }

        }
    };
    private static final Logger.Printer[] EMPTY_PRINTERS = new Logger.Printer[0];
    /**
     * Starts as the empty array, so logging does nothing until an array of printers is assigned
     * here.
     */
    static volatile Logger.Printer[] printers = EMPTY_PRINTERS;

    public static void log(String message, Object... args) {
        broadcaster.log(message, args);
    }

    public abstract static class Printer {
        final ThreadLocal<String> tag = new ThreadLocal();

        public Printer() {
        }

        public abstract void log(String message, Object... args);
    }
}
