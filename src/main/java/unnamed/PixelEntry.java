/*
 * Holds one pixel's flood-fill record as plain public fields that callers set directly.
 * PixelQueue.read fills position, level and inside into a reused instance and leaves mask as it
 * was.
 */
package unnamed;

/**
 * One pixel of the painting flood fill: its linear index in the image buffer, the mask value it
 * takes, the spread level it was reached at and whether it lies inside the filled surface.
 */
public class PixelEntry {

    public int position;

    public int mask;

    public int level;

    public boolean inside;

    public PixelEntry() {
    }

    public PixelEntry(int position) {
        this.position = position;
    }

    /**
     * Level and inside keep their defaults, 0 and false, until a caller sets them.
     */
    public PixelEntry(int position, int mask) {
        this.position = position;
        this.mask = mask;
    }
}
