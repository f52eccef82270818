/*
 * Ring buffer kept in three parallel arrays with one slot per entry: head is the slot of the first
 * entry and count is how many are held, so entry index sits in slot (head + index) % capacity.
 * Callers add at the back and read from the front, then drop entries from the front with
 * removeFirst or pop. The arrays are reused across reset calls until release frees them.
 */
package unnamed;

/**
 * Fixed-capacity FIFO of pixel nodes (position, spread level, inside flag) used by the spread
 * fill. Entries are read by their index from the head; an add past the capacity is dropped and
 * marks the queue as overflowed.
 */
public class PixelQueue {

    public int count;
    public boolean overflowed;

    /**
     * May be smaller than the arrays after a reset, and the wrap uses this value, not their
     * length.
     */
    public int capacity;
    public int head;
    public int[] positions;
    public int[] levels;
    public boolean[] insides;

    public PixelQueue(int capacity) {
        reset(capacity);
    }

    /**
     * Empties the queue for the given capacity, keeping the arrays when they are large enough.
     */
    public void reset(int capacity) {
        if (positions == null || positions.length < capacity) {
            positions = new int[capacity];
            levels = new int[capacity];
            insides = new boolean[capacity];
        }
        this.capacity = capacity;
        head = 0;
        count = 0;
        overflowed = false;
    }

    /**
     * Copies the entry at index (0 is the head) into out.
     */
    public void read(int index, PixelEntry out) {
        // With capacity 4, head 3 and index 2, the slot is (3 + 2) % 4 = 1.
        int i = (head + index) % capacity;
        out.position = positions[i];
        out.level = levels[i];
        out.inside = insides[i];
    }

    public void add(int position, int level, boolean inside) {
        // A full queue keeps its entries; the new one is lost and only the flag records it.
        if (count >= capacity) {
            overflowed = true;
            return;
        }
        int i = (head + count) % capacity;
        positions[i] = position;
        levels[i] = level;
        insides[i] = inside;
        count++;
    }

    /**
     * Drops the first n entries.
     */
    public void removeFirst(int n) {
        // Asking to remove more than is held just empties the queue.
        n = Math.min(n, count);
        // Skips the modulo when capacity is 0, as after release or reset(0), where it would throw
        // ArithmeticException.
        if (capacity > 0) {
            head = (head + n) % capacity;
        }
        count -= n;
    }

    public void pop() {
        removeFirst(1);
    }

    /**
     * Frees the arrays of each queue; a later reset allocates them again.
     */
    public static void release(PixelQueue... queues) {
        for (PixelQueue queue : queues) {
            if (queue != null) {
                queue.positions = null;
                queue.levels = null;
                queue.insides = null;
                queue.capacity = 0;
                queue.head = 0;
                queue.count = 0;
            }
        }
    }
}
