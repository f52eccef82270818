/*
 * Fills a grid with swatch colours read straight from the colors list instead of ArrayAdapter's
 * own storage, which is why getCount and getItem are overridden. Each cell is painted with its
 * colour's RGB and padded unless it sits at selectedPosition, so the selected colour fills its
 * cell. A tap records the position and redraws the grid before it tells the listener.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renrito.amefird.R;
import com.renrito.colorcatch.datamodel.SwatchColor;

import java.util.List;

/**
 * Grid of the colours of one La Nail set; the selected cell is drawn without padding.
 */
public class LaNailColorAdapter extends ArrayAdapter<SwatchColor> {

    public interface Listener {
        void onSwatchColorSelected(SwatchColor swatchColor);
    }

    public final Listener listener;
    public List<SwatchColor> colors;
    /**
     * -1 matches no position, so while nothing is selected every cell gets padding.
     */
    public int selectedPosition = -1;
    public final int padding;

    public LaNailColorAdapter(Context context, Listener listener, List<SwatchColor> colors) {
        // Resource 0 is enough because getView inflates its own layout; nothing is ever added to
        // the superclass's list.
        super(context, 0);
        this.listener = listener;
        this.colors = colors;
        this.padding = context.getResources().getDimensionPixelSize(R.dimen.colors_selection_main_colors_padding_ln);
    }

    public void setColors(List<SwatchColor> colors) {
        this.colors = colors;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The list must not be null, whether it comes from the constructor or from setColors, or
        // this call throws.
        return colors.size();
    }

    @Override
    public SwatchColor getItem(int position) {
        return colors.get(position);
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.swatch_color_item, parent, false);
        }
        final SwatchColor color = colors.get(position);
        View colorView = convertView.findViewById(R.id.swatchColorImageView);
        colorView.setBackgroundColor(color.getRgb().toColorInt());
        // Padding is set on every bind because a recycled view keeps the padding of the cell it
        // showed before.
        int cellPadding = position == selectedPosition ? 0 : padding;
        convertView.setPadding(cellPadding, cellPadding, cellPadding, cellPadding);
        // The click listener is replaced on every bind and captures this position and colour, so a
        // recycled view never reports an item it showed earlier.
        convertView.setOnClickListener(v -> {
            setSelectedPosition(position);
            listener.onSwatchColorSelected(color);
        });
        return convertView;
    }
}
