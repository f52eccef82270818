package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.datamodel.SwatchPage;

import java.util.ArrayList;
import java.util.List;

/**
 * SwatchColorAdapter :
 *
 * Class for list adapter needed to populate colors in grid
 * Handles swatch with positions not in order (eventually non linear positions)
 */
public class SwatchColorAdapter extends ArrayAdapter<SwatchColor> {

    /**
     * Colors by grid position, null for empty cells
     */
    public List<SwatchColor> colors;

    /**
     * For contextual handling of selected color
     */
    public long selectedColorId;

    /**
     * Top padding of the color cells
     */
    public final int padding;

    /**
     * Max number of items in this grid
     */
    public int itemCount;

    /**
     * ViewHolder for the grid cells
     */
    public class ViewHolder {
        public ImageView imageView;
        public LinearLayout container;
        public Drawable defaultDrawable;
    }

    public SwatchColorAdapter(Context context, SwatchPage swatchPage) {
        super(context, 0);
        colors = new ArrayList<>();
        itemCount = swatchPage.getColorCount();
        List<SwatchColor> swatchColors = swatchPage.getColors();
        // Each colour is stored at the index given by its position, and nulls fill any gaps.
        // Positions must be ascending and unique, or entries shift.
        for (int position = 0, nbSwatches = swatchColors.size(); position < nbSwatches; position++) {
            SwatchColor swatchColor = swatchColors.get(position);
            int rank = swatchColor.getPosition();
            // Example: positions 0, 3 give [c0, null, null, c3].
            while (rank > colors.size()) {
                // Empty cells
                colors.add(null);
            }
            colors.add(swatchColor);
        }
        // Pads with nulls up to the colour count so that every grid index has an entry.
        while (colors.size() < itemCount) {
            // Fill with empty cells before the end
            colors.add(null);
        }
        padding = DisplayUtils.dpToPx(4.0F);
    }

    @Override
    public SwatchColor getItem(int position) {
        return colors.get(position);
    }

    public void setSelectedColorId (long selectedSwatchColorId) {
        selectedColorId = selectedSwatchColorId;
        notifyDataSetChanged();
    }

    /**
     * Keep adapter view count at max grid view count
     */
    @Override
    public int getCount() {
        // Returns the page's colour count, not colors.size(). If positions run past that count,
        // the extra entries are never shown.
        return itemCount;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disable empty grid cells
        return colors.get(position) != null;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // On amefird builds the cell layout depends on whether the current swatch is the CSI
            // wall. A recycled view keeps the layout it was first inflated with.
            if( getContext().getPackageName().contains("amefird") ) {
                long csiId = getContext().getResources().getInteger(R.integer.amefird_csi_colorwall);
                if (ColorcatchApplication.getInstance().currentSwatch.getEntityId() == csiId) {
                    // CSI color wall
                    convertView = inflater.inflate(R.layout.swatch_color_item_csi, parent, false);
                } else {
                    convertView = inflater.inflate(R.layout.swatch_color_item_amefird, parent, false);
                }
            } else {
                convertView = inflater.inflate(R.layout.swatch_color_item, parent, false);
            }
            viewHolder = new ViewHolder();
            viewHolder.imageView = convertView.findViewById(R.id.swatchColorImageView);
            viewHolder.container = convertView.findViewById(R.id.swatchColorLinearLayout);
            viewHolder.defaultDrawable = viewHolder.imageView.getDrawable();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SwatchColor swatchColor = colors.get(position);
        if (null != swatchColor) {
            viewHolder.container.setVisibility(View.VISIBLE);

            // Highlight selected color if any
            boolean selected = false;
            if (swatchColor.getEntityId().longValue() == selectedColorId) {
                selected = true;
            }

            // Resets padding on every bind, because a recycled view may come from a selected cell
            // whose padding was removed.
            viewHolder.container.setPadding(0, padding, 0, 0);

            // Init views with conditional data
            String squaredPhotoUrl = swatchColor.getImagePath();
            // An empty photo url is treated like a missing one, and the cell falls back to drawing
            // the RGB colour. A reused cell drops the tint of the colour it showed before.
            viewHolder.imageView.clearColorFilter();
            if (null == squaredPhotoUrl || "".equals(squaredPhotoUrl)) {
                // Restore the inflated image state in case this view previously showed a photo
                viewHolder.imageView.setImageDrawable(viewHolder.defaultDrawable);
                if( getContext().getPackageName().contains("amefird") ) {
                    // No fixed border
                    viewHolder.imageView.setColorFilter(
                            swatchColor.getRgb().toColorInt(),
                            PorterDuff.Mode.MULTIPLY
                    );
                } else {
                    // Use fixed border if too light
                    if (swatchColor.getRed().intValue() > 250
                            && swatchColor.getGreen().intValue() > 250
                            && swatchColor.getBlue().intValue() > 250) {
                        String message = "We set squared bg border for " + swatchColor;
                        viewHolder.imageView.setBackgroundResource(R.drawable.color_border_1dp_grey);
                        ((GradientDrawable) viewHolder.imageView.getBackground()).setColor(swatchColor.getRgb().toColorInt());
                    } else {
                        viewHolder.imageView.setBackgroundColor(swatchColor.getRgb().toColorInt());
                    }
                }
            } else {
                // Show the actual picture as cached sample
                ColorcatchApplication.getInstance().imageLoader.displayImageWithRadius(
                        FilesUtils.getTexturesPath() + squaredPhotoUrl,
                        viewHolder.imageView, 2, 0.0F, selected);
            }

            if (selected) {
                // Remove extra padding
                viewHolder.container.setPadding(0, 0, 0, 0);
            }

        } else {
            // Make cell as invisible as column size and same padding to keep columns alignment
            viewHolder.container.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // The id is the grid position, not the colour id.
        return position;
    }
}
