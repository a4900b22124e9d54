/*
 * Runs tasks immediately, or queues them while deferring is set and runs them in arrival order on
 * release.
 */
package net.seldalio.scanner.util;

import java.util.Vector;

public final class GatedRunner {

    private final Vector<Runnable> pending  = new Vector<Runnable>();

    public boolean                 deferring = false;

    public final void release() {
        // Reset first, so tasks run during release execute directly instead of being queued.
        deferring = false;
        for (final Runnable runnable : pending) {
            runnable.run();
        }
        pending.clear();
    }

    public final void runOrDefer(final Runnable runnable) {
        if (deferring) {
            pending.add(runnable);
        } else {
            runnable.run();
        }
    }
}
