package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renrito.amefird.R;

/**
 * Shows one swatch per entry of selectionColors. groupNames is indexed by the same position, so it
 * must be at least as long as colors.
 */
public class ColorSelectionAdapter extends ArrayAdapter {

    public final OnColorSelectedListener listener;

    //Interface to notify the other classes that a color hass been selected
    public interface OnColorSelectedListener {
        void onSwatchGroupSelected(LaNailSet swatchColorsGroup);
    }

    public final int[] colors;
    public final String[] groupNames;
    public final int padding;
    public int selectedIndex;

    public ColorSelectionAdapter(Context context, OnColorSelectedListener listener) {
        super(context, 0);
        this.colors = context.getResources().getIntArray(R.array.selectionColors);
        this.groupNames = context.getResources().getStringArray(R.array.selectionColorsGroupsName);
        this.padding = context.getResources().getDimensionPixelSize(R.dimen.colors_selection_main_colors_padding_ln);
        this.listener = listener;

        // Initialize the selected color group according to the palettestyle
        @NonNull String swatchColorsGroupName = LaNailRepository.getInstance()
                .defaultSet()
                .getName();    //Get the selected swatchColorsGroup

        // Get the index number of the group
        for (int i = 0; i < groupNames.length; i++) {
            // If no name matches, selectedIndex stays 0 and the first swatch is drawn as selected.
            if (groupNames[i].equals(swatchColorsGroupName)) {    //Test is the current index is the selected group
                selectedIndex = i;    //Init selected group
                break;
            }
        }
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    @NonNull
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ImageView colorLaIV;
        final int color = colors[position];

        if (convertView == null) {
            // if the ColorSelectionAdapter.getView method is called for the first time : we have to initialize the views and the holder
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            convertView = layoutInflater.inflate(R.layout.color_selection, parent, false);

            colorLaIV = convertView.findViewById(R.id.colorSelectionLaNailView);
            // The ImageView itself is the tag, so recycled rows skip findViewById.
            convertView.setTag(colorLaIV);
        } else {
            // otherwise we only need to get a reference to our ImageView View
            colorLaIV = (ImageView) convertView.getTag();
        }
        // the listener is bound on every call so a recycled view selects its current position
        colorLaIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String Message = "We clicked on color " + color;

                // The selection below is applied whether or not a listener is set.
                if (listener != null) {    //if a listener is specified, we notify it to select the same color in the end
                    // get appropriate LaNailSet object according to the selected group
                    LaNailSet swatchColorsGroup = LaNailRepository.getInstance().getSet(groupNames[position]);

                    listener.onSwatchGroupSelected(swatchColorsGroup);    //Notify the listener we have selected a swatchColorsGroup

                    Message = "We obtain swatchColorsGroup " + swatchColorsGroup.getName();
                }

                //notify we have selected the color
                selectAndNotify(position);
            }
        });
        // if the color is the current selected we update the padding for css 'border' effect
        if (position == selectedIndex) {
            // Zero padding lets the color fill the whole view, so the selected swatch stands out
            // from the inset ones.
            colorLaIV.setPadding(0, 0, 0, 0);

        } else {    //else the color is not he current selected-> update the padding for css 'border' effect
            colorLaIV.setPadding(padding, padding, padding, padding);
        }
        // This is set on every call because a recycled view may still hold another position's
        // color.
        colorLaIV.setImageDrawable(new ColorDrawable(color));

        return convertView;
    }

    /**
     * Sets the selected index and notifies the adapter's observers to redraw
     *
     * @param index The selected index
     */
    public final void selectAndNotify(int index) {
        selectedIndex = index;
        // Redraws every visible row, so both the old and the new selection update their padding.
        notifyDataSetChanged();
    }

    /**
     * Selects the given swatch colors group and refreshes the views
     *
     * @param swatchColorsGroup The new selected swatchColorsGroup
     */
    public void selectGroup(LaNailSet swatchColorsGroup) {
        //Search the index of the swatchColorsGroup objet in the groups list
        for (int i = 0; i < groupNames.length; i++) {
            // Matched by name. If nothing matches, selectedIndex keeps its old value, but the
            // views still refresh.
            if (groupNames[i]
                    .equals(swatchColorsGroup.getName())) {
                selectedIndex = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

}
