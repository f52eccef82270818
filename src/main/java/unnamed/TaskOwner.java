/*
 * Subclasses say whether work is pending and run it. reschedule only stores the next run time in
 * scheduledTime; the actual timing is left to whoever reads that field.
 */
package unnamed;

/**
 * Owner of a scheduled task (ScheduledRunnable): whether work is waiting, the work itself, and the
 * time of its next run.
 */
public abstract class TaskOwner {

    public long scheduledTime;

    public abstract boolean hasWork();

    public abstract void runTask();

    public static void reschedule(TaskOwner owner, long time) {
        owner.scheduledTime = time;
    }
}
