/*
 * Records the pixels touched by one paint or erase step so that undo can reverse it. Only erase
 * actions need the saved former mask values.
 */
package unnamed;

import java.util.ArrayList;

/**
 * One undo step of the painting: type 0 is a paint action (its pixels are found again in the mask
 * by their action value), type 1 an erase action, which keeps each erased pixel with its former mask
 * value so undo can put it back.
 */
public class PaintAction {

    public int type;

    /**
     * Filled while the action is being drawn. For a type 1 action each entry keeps the value the
     * mask had before it was erased.
     */
    public ArrayList<PixelEntry> pixels = new ArrayList<>();

    public PaintAction(int type) {
        this.type = type;
    }
}
