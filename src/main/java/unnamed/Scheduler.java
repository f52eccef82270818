/*
 * Subclasses implement onDelayedRun. The static runDelayed calls it on the given owner, passing
 * the timestamp through unchanged.
 */
package unnamed;

/**
 * Owner of work that runs later (DelayedCall): runDelayed hands it the time captured when the call
 * was made.
 */
public abstract class Scheduler {

    public abstract void onDelayedRun(long timestamp);

    public static void runDelayed(Scheduler owner, long timestamp) {
        owner.onDelayedRun(timestamp);
    }
}
