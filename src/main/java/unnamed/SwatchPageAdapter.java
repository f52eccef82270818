/*
 * Shows one row per SwatchPage: an optional asset logo, a single-row grid of the page's colors
 * backed by a fresh SwatchColorAdapter, and a names view. One selectedColor is tracked across all
 * pages; setSelectedColor rebinds the rows holding the old and new color so the grid adapter of
 * the right page marks it. Grid taps go to the listener, and without a listener the grid is
 * disabled.
 */
package unnamed;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.datamodel.SwatchPage;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SwatchPageAdapter extends RecyclerView.Adapter {

    public final SwatchColorListener listener;

    public List<SwatchPage> pages;
    public SwatchColor selectedColor;
    public boolean isTabletLayout;

    public SwatchPageAdapter(List<SwatchPage> pages, SwatchColorListener listener) {
        this.pages = pages;
        this.listener = listener;
        this.isTabletLayout = false;
        final Resources resources = ColorcatchApplication.getAppContext().getResources();
        final int densityDpi = resources.getDisplayMetrics().densityDpi;
        // Decided once here. Example: a phone at 480 dpi is above DENSITY_XHIGH (320), so it
        // counts as tablet layout even with is_tablet false.
        if (resources.getBoolean(R.bool.is_tablet) || densityDpi > DisplayMetrics.DENSITY_XHIGH) {
            isTabletLayout = true;
        }
    }

    /**
     * Returns the index of the first page whose color list contains an equal color, or -1 when
     * none does.
     */
    public int indexOfColor(SwatchColor selectedColor) {
        for (int index = 0; index < pages.size(); index++) {
            SwatchPage page = pages.get(index);
            List<SwatchColor> colorsList = page.getColors();
            if (colorsList.contains(selectedColor)) {
                return index;
            }

        }
        return -1;
    }

    public void setSelectedColor(SwatchColor selectedColor) {
        int oldSelectedIndex = -1;
        if (this.selectedColor != null) {
            oldSelectedIndex = indexOfColor(this.selectedColor);
        }
        this.selectedColor = selectedColor;
        if (oldSelectedIndex != -1) {
            notifyItemChanged(oldSelectedIndex);
        }

        notifyItemChanged(indexOfColor(selectedColor));
    }

    /**
     * selectedColor is kept across the swap and reapplied when rows bind.
     */
    public void setPages(List<SwatchPage> pages) {
        this.pages = pages;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final SwatchPage page = pages.get(position);
        final SwatchPageViewHolder viewHolder = (SwatchPageViewHolder)holder;
        final String logo = page.getImageURL();
        // Logo example: with tablet layout and is_tablet both true, logo.png becomes logo_pad.png
        // under the swatch_page_logos asset folder.
        if (StringUtils.isNotEmpty(logo)) {
            viewHolder.pageImageView.setVisibility(View.VISIBLE);
            String logoName = logo;
            if (isTabletLayout && ColorcatchApplication.getAppContext()
                    .getResources()
                    .getBoolean(R.bool.is_tablet)) {
                logoName = logo.replace(".png", "_pad.png");
            }
            final String logoPath = "file:///android_asset/swatchs/swatch_page_logos/" + logoName;
            Picasso.get().load(logoPath).into(viewHolder.pageImageView);
        } else {
            viewHolder.pageImageView.setImageBitmap(null);
            viewHolder.pageImageView.setVisibility(View.GONE);
        }

        // A new grid adapter is made on every bind, so the selection lives in selectedColor and is
        // reapplied to it below.
        final SwatchColorAdapter swatchColorAdapter = new SwatchColorAdapter(viewHolder.swatchView.getContext(),
                page);

        // Columns equal the color count, so all of a page's colors sit in one row.
        viewHolder.pageGridView.setNumColumns(page.getColorCount());
        viewHolder.pageGridView.setAdapter(swatchColorAdapter);

        if (listener != null) {

            viewHolder.pageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SwatchColor newColor;
                    newColor = swatchColorAdapter.getItem(position);
                    if (listener != null && newColor != null) {
                        listener.onSwatchColorSelected(newColor);
                    }
                }
            });
        } else {
            viewHolder.pageGridView.setEnabled(false);
        }
        // Only the page that holds selectedColor marks it, by entity id.
        if (page.getColors().contains(selectedColor)) {
            swatchColorAdapter.setSelectedColorId(this.selectedColor.getEntityId());
        }
        viewHolder.colorsNameView.setSwatchPage(page);
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        @NonNull final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        @NonNull final View swatchView = inflater.inflate(R.layout.swatch_page_item, parent, false);
        @NonNull final RecyclerView.ViewHolder result = new SwatchPageViewHolder(swatchView);

        return result;
    }

    public interface SwatchColorListener {
        void onSwatchColorSelected(SwatchColor color);
    }

}
