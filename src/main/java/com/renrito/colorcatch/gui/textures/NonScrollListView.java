/*
 * Overrides only the height measurement; the width spec passes through unchanged, and the measured
 * height is also written into the layout params.
 */
package com.renrito.colorcatch.gui.textures;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A ListView that measures to the full height of its rows, so several lists can be stacked in one
 * scrolling container (same approach as ExpandableHeightGridView).
 */
public class NonScrollListView extends ListView {

    public NonScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MEASURED_SIZE_MASK is the largest size a measure spec can hold, and AT_MOST with it lets
        // ListView lay out every row instead of measuring to a single row.
        int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
        ViewGroup.LayoutParams params = getLayoutParams();
        // Layout params can be null before the view has a parent.
        if (params != null) {
            params.height = getMeasuredHeight();
        }
    }
}
