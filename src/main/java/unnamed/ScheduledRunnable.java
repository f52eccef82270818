/*
 * Prepares its task, then on the main thread posts itself back to the task's queue; elsewhere it
 * reschedules the owner with zero delay and runs the owner's task only if hasWork is true.
 */
package unnamed;

public final class ScheduledRunnable implements Runnable {
    public final TaskOwner owner;
    public final TaskHandle task;

    public ScheduledRunnable(TaskOwner owner, TaskHandle task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.prepare();
        // On the main thread the work is handed back to the queue
        if (MainThreads.isMainThread()) {
            this.task.getQueue().post(this);
        } else if (this.owner.hasWork()) {
            TaskOwner.reschedule(this.owner, 0L);
            this.owner.runTask();
        } else {
            TaskOwner.reschedule(this.owner, 0L);
        }
    }
}
