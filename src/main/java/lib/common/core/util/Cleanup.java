package lib.common.core.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Jobs to run once when a screen that made temporary state closes.
 */
public class Cleanup {

    private static final List<Runnable> hooks = new ArrayList<>();

    public static synchronized void add(Runnable hook) {
        hooks.add(hook);
    }

    /** Runs and forgets every job added so far. */
    public static synchronized void run() {
        for (Runnable hook : hooks) hook.run();
        hooks.clear();
    }
}
