package com.renrito.colorcatch.gui.harmony;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

//This class behaves like a GridView, apart from one difference in behavior.
// When  the member property {@link #expanded} is set to <code>true</code>
// (via {@link #setExpanded(boolean)}, then the ExpandableHeightGridView
// will expand to the full height necessary to display it's content without
// scrolling.
// In that mode, scrolling is defunct, and you should be displaying the
// gridview within a container that can [vertically] scroll. A convenient
// example of this is placing the GridView inside a
// {@link android.widget.ScrollView}
public class ExpandableHeightGridView extends GridView
{
  public boolean expanded = false;

  public ExpandableHeightGridView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public boolean isExpanded() { return expanded; }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    if (isExpanded())
    {
      // We need this hack for getting the grid adapt it's height
      int expandSpec =
          MeasureSpec.makeMeasureSpec(
              MEASURED_SIZE_MASK,
              MeasureSpec.AT_MOST
          );
      super.onMeasure(widthMeasureSpec, expandSpec);
      ViewGroup.LayoutParams params = getLayoutParams();
      // Writing the measured height back into the layout params keeps the parent from clipping the
      // grid to its original height; this assumes layout params are already set, since a null here
      // would throw.
      params.height = getMeasuredHeight();
    }
    else
    {
      // When not expanded, the parent's spec passes through unchanged and the grid scrolls
      // internally as usual.
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }

  /**
   * Expanded HeightMode Grid Views ignore scroll requests and expand to fully display
   * their content.
   * @param expanded -> true to expand, false to present normally
   */
  public void setExpanded(boolean expanded)
  {
    // The new value applies only from the next measure pass; nothing here requests a new layout.
    this.expanded = expanded;
  }
}
