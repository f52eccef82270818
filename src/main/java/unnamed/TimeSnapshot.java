/*
 * Mutable holder of five public long values: positions, duration, update time and queue item id.
 */
package unnamed;

public final class TimeSnapshot {

    public long position;
    public long bufferedPosition;
    public long duration;
    public long lastUpdateTime;

    public long activeQueueItemId;
}
