/*
 * Builds a popup menu in code and shows it in a PopupWindow below an anchor. The padded root
 * column may start with a swatch-name header and holds a row or column of tool views. Tools are
 * added one by one with addItem, and each enabled one becomes clickable. A click reports the
 * tool's position and action id to the item listener, then dismisses the window. Every dismissal,
 * whether by click, outside touch or dismiss(), reaches the OnDismissListener with the root view
 * through the window's own listener.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.SwatchColor;

import java.util.ArrayList;
import java.util.List;

/**
 * Toolbox popup shown next to a mask color slot. VERTICAL (the default) lists each tool with its
 * icon and label under an optional color header; HORIZONTAL shows a row of icons only. A touch
 * outside closes it, and so does choosing a tool.
 */
public class QuickActionPopup {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public interface OnItemClickListener {
        void onItemClick(QuickActionPopup source, int pos, int actionId);
    }

    public interface OnDismissListener {
        void onDismiss(View v);
    }

    public final Context context;
    public final int orientation;
    /**
     * Kept in the order items were added; an item's index here is the pos reported on click.
     */
    public final List<ToolItem> items = new ArrayList<>();
    public final LinearLayout rootView;
    public final LinearLayout itemsView;
    public final PopupWindow window;
    public OnItemClickListener itemClickListener;
    public OnDismissListener dismissListener;

    public QuickActionPopup(Context context) {
        this(context, VERTICAL);
    }

    public QuickActionPopup(Context context, int orientation) {
        this.context = context;
        this.orientation = orientation;
        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(0xFFF2F2F2);
        int padding = DisplayUtils.dpToPx(4);
        rootView.setPadding(padding, padding, padding, padding);
        itemsView = new LinearLayout(context);
        // Only the items container follows the orientation; the root stays vertical, so a header
        // sits above the items either way.
        itemsView.setOrientation(orientation == HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        rootView.addView(itemsView);

        window = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // Not focusable but outside touchable: a touch elsewhere closes the popup and still
        // reaches the view below (for example the slot that opened it).
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.onDismiss(rootView);
                }
            }
        });
    }

    /**
     * Puts the color's swatch name above the tools.
     */
    public void setColorInfo(Color color) {
        // A color with no swatch gets no header, and the popup shows only its tools.
        SwatchColor swatchColor = color.resolveSwatchColor();
        if (swatchColor == null) {
            return;
        }
        TextView header = new TextView(context);
        header.setText(swatchColor.getDisplayName());
        header.setTextColor(0xFF000000);
        header.setGravity(Gravity.CENTER_HORIZONTAL);
        // Index 0 puts the header above the items container.
        rootView.addView(header, 0);
    }

    public void addItem(final ToolItem item) {
        // Read before the add, so the first item gets 0, the second 1, and so on.
        final int pos = items.size();
        items.add(item);

        LinearLayout itemView = new LinearLayout(context);
        itemView.setOrientation(LinearLayout.HORIZONTAL);
        itemView.setGravity(Gravity.CENTER_VERTICAL);
        int padding = DisplayUtils.dpToPx(6);
        itemView.setPadding(padding, padding, padding, padding);

        ImageView icon = new ImageView(context);
        icon.setImageDrawable(item.icon);
        // Passing the enabled and selected states to the icon lets a state-list drawable show the
        // disabled or selected look.
        icon.setEnabled(item.enabled);
        icon.setSelected(item.selected);
        itemView.addView(icon, new LinearLayout.LayoutParams(DisplayUtils.dpToPx(32), DisplayUtils.dpToPx(32)));

        // HORIZONTAL rows get no label, only the 32 dp icon.
        if (orientation != HORIZONTAL) {
            TextView title = new TextView(context);
            title.setText(item.title);
            title.setTextColor(item.enabled ? 0xFF000000 : 0xFF9E9E9E);
            title.setPadding(padding, 0, 0, 0);
            itemView.addView(title);
        }

        itemView.setEnabled(item.enabled);
        itemView.setSelected(item.selected);
        // A disabled item gets no click listener, so touching it neither reports a click nor
        // closes the popup.
        if (item.enabled) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(QuickActionPopup.this, pos, item.actionId);
                    }
                    // Closing after the callback also fires the dismiss listener.
                    dismiss();
                }
            });
        }
        itemsView.addView(itemView);
    }

    /**
     * Shows the popup below the anchor.
     */
    public void showAt(View anchor) {
        // The window's top-left corner is placed at the anchor's bottom-left corner.
        window.showAsDropDown(anchor);
    }

    public void dismiss() {
        window.dismiss();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }
}
