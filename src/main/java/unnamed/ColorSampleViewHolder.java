/*
 * Looks up the views of one colour sample row once, when the holder is created, so binding code
 * reaches the empty text, colour grid, composition view and thumbnail through fields instead of
 * repeated findViewById calls.
 */
package unnamed;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrito.amefird.R;
import com.renrito.colorcatch.gui.colors.ColorSampleView;

/**
 * Holds the views of one colour sample row of the My colours list.
 */
public class ColorSampleViewHolder extends RecyclerView.ViewHolder {

    public View rootView;
    public View emptyView;
    public GridView colorGrid;
    public ColorSampleView compositionView;
    public ImageView thumbnail;

    public ColorSampleViewHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;
        // Each lookup returns null if the inflated layout lacks that id.
        this.emptyView = rootView.findViewById(R.id.emptyTextView);
        this.colorGrid = rootView.findViewById(R.id.colorSampleGridView);
        this.compositionView = rootView.findViewById(R.id.colorSampleCompositionView);
        this.thumbnail = rootView.findViewById(R.id.thumbnailImageView);
    }
}
