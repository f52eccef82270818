/*
 * RecyclerView holder for one swatch page item; it looks up the item's image, grid and color-name
 * views once, when it is created.
 */
package unnamed;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrito.amefird.R;
import com.renrito.colorcatch.gui.colors.SwatchColorsNameView;

public class SwatchPageViewHolder extends RecyclerView.ViewHolder {

    public ImageView pageImageView;
    public GridView pageGridView;
    public View swatchView;
    public SwatchColorsNameView colorsNameView;

    public SwatchPageViewHolder(View swatchView) {
        super(swatchView);
        this.swatchView = swatchView;
        // findViewById returns null when the id is missing from the layout, and each cast throws
        // ClassCastException if the view has a different type.
        this.pageImageView = (ImageView) swatchView.findViewById(R.id.swatchPageImageView);
        this.pageGridView = (GridView) swatchView.findViewById(R.id.swatchPageGridView);
        this.colorsNameView = (SwatchColorsNameView) swatchView.findViewById(R.id.swatchColorsNameView);
    }

}
