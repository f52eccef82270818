/*
 * Runnable that, when run, calls Scheduler.runDelayed with the scheduler and timestamp captured at
 * construction.
 */
package unnamed;

public final class DelayedCall implements Runnable {

    public final Scheduler owner;
    public final long timestamp;

    @Override
    public final void run() {
        Scheduler.runDelayed(owner, timestamp);
    }

    public DelayedCall(Scheduler scheduler, long time) {
        owner = scheduler;
        timestamp = time;
    }
}
