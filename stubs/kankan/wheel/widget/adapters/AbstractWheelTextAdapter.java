// Stand-in for the kankan android-wheel AbstractWheelTextAdapter, a library no registry here serves.
// Each wheel row is inflated from itemResource and its text view (itemTextResource) shows getItemText.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {

    public final Context context;
    public final int itemResource;
    public int itemTextResource;

    public AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    public abstract int getItemsCount();

    public abstract CharSequence getItemText(int index);

    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // Always inflates itemResource here; android-wheel's adapter instead makes a plain
        // TextView for its TEXT_VIEW_ITEM_RESOURCE value.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(itemResource, parent, false);
        TextView textView = view instanceof TextView ? (TextView) view : (TextView) view.findViewById(itemTextResource);
        if (textView != null) {
            textView.setText(getItemText(index));
        }
        return view;
    }
}
