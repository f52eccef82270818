// Stand-in for the kankan android-wheel WheelView, a library no registry here serves.
// A vertical list of the adapter's rows around the current item; dragging up or down by one row
// height moves the current item by one, and scroll listeners hear when a drag starts and ends.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Shows its rows as child views of a LinearLayout, whereas android-wheel's WheelView is a plain
 * View that draws them itself.
 */
public class WheelView extends LinearLayout {

    private final List<OnWheelScrollListener> scrollListeners = new ArrayList<>();
    private AbstractWheelTextAdapter adapter;
    private int visibleItems = 5;
    private int currentItem;
    private float touchStartY;
    private int touchStartItem;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        adapter = viewAdapter;
        invalidateWheel(true);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        invalidateWheel(false);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        // Clamps an out-of-range index here; android-wheel's WheelView ignores such an index
        // unless the wheel is cyclic.
        currentItem = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
        invalidateWheel(false);
    }

    /** Adds a listener told when a scroll starts and finishes (addScrollingListener). */
    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollListeners.add(listener);
    }

    /** Rebuilds the visible rows (invalidateWheel); the rows are built anew in either case. */
    public void invalidateWheel(boolean clearCaches) {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        int half = visibleItems / 2;
        int last = Math.min(currentItem + half, adapter.getItemsCount() - 1);
        for (int index = Math.max(0, currentItem - half); index <= last; index++) {
            View row = adapter.getItem(index, null, this);
            row.setAlpha(index == currentItem ? 1f : 0.4f);
            row.setSelected(index == currentItem);
            addView(row);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getY();
                touchStartItem = currentItem;
                for (OnWheelScrollListener listener : new ArrayList<>(scrollListeners)) {
                    listener.onScrollStarted(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                int rowHeight = getChildCount() > 0 && getChildAt(0).getHeight() > 0 ? getChildAt(0).getHeight()
                        : (int) (48 * getResources().getDisplayMetrics().density);
                int steps = (int) ((touchStartY - event.getY()) / rowHeight);
                if (touchStartItem + steps != currentItem) {
                    setCurrentItem(touchStartItem + steps);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reported as the finger lifts here; android-wheel's WheelView reports it only
                // once fling and justify scrolling have stopped.
                for (OnWheelScrollListener listener : new ArrayList<>(scrollListeners)) {
                    listener.onScrollFinished(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
