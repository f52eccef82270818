/*
 * Lists the colors nearest to the selected color, one block per active swatch, each block under a
 * header row, between a title row and a closing description row. invalidateViews creates the
 * adapter on first use and reruns searchClosest, which refills the shared orderedColors and
 * headerPositions lists. getCount, getItemViewType, getItem and getView all derive the row layout
 * from those two lists, so the two must always change together. toDataIndex turns a list position
 * into an orderedColors index by subtracting the title and the headers before it. A click on a
 * color row passes that row's swatch color to the listener; a click on the last row of an empty
 * list calls onEmptyClick.
 */
package com.renrito.colorcatch.gui.colors;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.Swatch;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.datamodel.SwatchPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ColorDistance;
import unnamed.ColorSampleUtils;
import unnamed.FilesUtils;
import unnamed.ColorMath;
import unnamed.DisplayUtils;
import unnamed.LabColor;

/**
 * Both the data source and the listener are optional for clicks, since the click handler checks
 * each for null, but invalidateViews reads the data source without a check.
 */
public class ClosestColorsListView extends ListView {

    public ClosestColorsDataSource dataSource;
    public ClosestColorsListener listener;

    /**
     * Set in configure from the selected-swatch count, plus one when the extra-swatch resource
     * flag is true.
     */
    public int swatchCount;
    /**
     * Upper bound on the colors kept per swatch block in addNearestColors; a block can be shorter
     * but never longer.
     */
    public int colorsPerSwatch;
    /** The list position of each swatch header, one per swatch that gave colors. */
    public List<Integer> headerPositions = new ArrayList<>();

    public ClosestColorsListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * configure runs here, so colorsPerSwatch and the click listener are in place before the first
     * layout; it reads resources and the application instance.
     */
    public ClosestColorsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configure();
    }

    /**
     * Maps a position in the list to the index in the ordered colors, skipping the title row
     * and the header row that precedes the colors of each swatch.
     *
     * @param adapterIndex position in the list
     * @return the index in the ordered colors
     */
    public final int toDataIndex(int adapterIndex) {
        // Position 0 is the title and position 1 the first swatch header, so colors start at 2.
        // With headers at 1 and 5, position 6 has two headers before it, so data index 3.
        int headers = 0;
        // Only headers strictly before the position are counted. For a header row, its own header
        // is therefore skipped: position 5 with headers at 1 and 5 also maps to 3, the first color
        // under that header.
        for (int headerPosition : headerPositions) {
            if (headerPosition < adapterIndex) {
                headers++;
            }
        }
        // Skip the title row and the swatch headers
        return adapterIndex - 1 - headers;
    }

    /**
     * Configure the view with the number of colors we can display per swatch, based on the
     * selected number of swatches to display.
     */
    public final void configure() {
        // Must run before any row is laid out, because the block sizes depend on colorsPerSwatch.
        colorsPerSwatch = getResources().getInteger(R.integer.number_of_colors_for_swatch_comparison);

        // With a single selected swatch, show more colors for it.
        if (ColorcatchApplication.getInstance().countSelectedSwatches() == 1) {
            // This fixed count replaces the resource value only when exactly one swatch is
            // selected; with more swatches the resource value stays.
            colorsPerSwatch = 5;
        }

        // One extra block is counted for the Pantone swatch, matching the extra addNearestColors
        // call in searchClosest.
        swatchCount = ColorcatchApplication.getInstance().countSelectedSwatches();
        if (getResources().getBoolean(R.bool.has_pantone_swatch)) {
            swatchCount++;
        }

        // The listener is installed once and reads the adapter's orderedColors at click time, so
        // it maps positions against the latest search.
        setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dataSource != null && listener != null) {
                    // Neither the title nor the description row maps to a color. Header rows need
                    // no check here because isEnabled keeps them from being clicked.
                    if (position == 0 || position == getCount() - 1) {
                        // The last row only reacts while the list holds no colors.
                        if (position == getCount() - 1 && getCount() == 2) {
                            listener.onEmptyClick();
                        }
                        return;
                    }

                    // With two blocks of 3 and headers at 1 and 5, a click at position 7 gives
                    // data index 7 - 1 - 2 = 4, the second color of the second block.
                    ColorListAdapter colorListAdapter = (ColorListAdapter) parent.getAdapter();
                    listener.onColorSelected(colorListAdapter.orderedColors.get(toDataIndex(position)).color);
                }
            }
        });
    }

    /**
     * Refresh path: the adapter is set up if needed, the search is rerun for the current color,
     * and then the rows are rebuilt.
     */
    @Override
    public void invalidateViews() {
        Color color = dataSource.getSelectedColor();
        // The adapter is created once and reused afterwards; its lists are refilled in place by
        // each search.
        if (getAdapter() == null) {
            ColorListAdapter adapter = new ColorListAdapter();
            setAdapter(adapter);
        }

        // With no selected color, the results of the last search are left as they are and only the
        // redraw runs.
        if (color != null) {
            ((ColorListAdapter) getAdapter()).searchClosest(color);
        }
        super.invalidateViews();
    }


    /**
     * Holds row widgets for recycling. Each row type fills only the fields its own layout has, so
     * title, description and header rows set only nameText.
     */
    public static class ViewHolder {
        public LinearLayout container;
        public TextView nameText;
        public TextView deltaText;
        public ImageView swatchImage;
    }

    /**
     * ColorListAdapter handles the search for closest colors
     */
    public class ColorListAdapter extends BaseAdapter
    {
        /**
         * Color matches in display order, one block per swatch that yielded any, each block sorted
         * by ColorDistance's ordering; null until the first search.
         */
        public List<ColorDistance> orderedColors;

        @Override
        public int getViewTypeCount() {
            // One type per row kind: 0 is the title, 1 the description, 2 a swatch header and 3 a
            // color. getView switches on the same numbers, and ListView reuses rows only within a
            // type.
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            // The title and the description are tested before the headers. In an empty list,
            // position 1 is the last row, so it is treated as the description and not as a header.
            if (position == 0) {
                // Title.
                return 0;
            }
            if (position == getCount() - 1) {
                // Description text.
                return 1;
            }

            for (int i = 0; i < headerPositions.size(); ++i) {
                // Headers sit at 1, then one row after the last color of each block. With full
                // blocks of 3 that is 1, 5, 9.
                if (position == headerPositions.get(i)) {
                    // Swatch title.
                    return 2;
                }
            }

            return 3;
        }

        @Override
        public boolean isEnabled(int position) {
            // The title, header rows and the last row are disabled. The exception is a list
            // holding only the title and the description, where the last row stays enabled so it
            // can report onEmptyClick.
            return position != 0 &&
                    !(position == getCount() - 1 && getCount() > 2) &&
                    getItemViewType(position) != 2 &&
                    super.isEnabled(position);
        }

        /**
         * Both lists are cleared before anything else, so a color that fails to resolve leaves
         * only the title and description rows.
         */
        public final void searchClosest(Color c) {
            if (orderedColors != null) {
                orderedColors.clear();
            } else {
                orderedColors = new ArrayList<>();
            }
            headerPositions.clear();

            // Distances are measured from the selected color's swatch entry; when none resolves,
            // the search stops here with empty lists.
            SwatchColor sc = c.resolveSwatchColor();
            if (sc == null) {
                return;
            }

            // Blocks follow the data source's swatch order, and inactive swatches get no block.
            for (Swatch swatch : dataSource.getSwatches()) {
                if (!swatch.isActive()) {
                    continue;
                }

                addNearestColors(sc, swatch);
            }

            // Also search the Pantone swatch.
            if (getResources().getBoolean(R.bool.has_pantone_swatch)) {
                // The selected swatch is searched as one more block after the active ones,
                // whatever its active state.
                addNearestColors(sc, dataSource.getSelectedSwatch());
            }

            String colorsDebugText = "orderedColors size at end of search is :" + orderedColors.size();
        }

        /**
         * Keeps the colorsPerSwatch colors of the swatch that lie closest to sc, skipping sc
         * itself, then appends them as one block preceded by its header.
         */
        public final void addNearestColors(SwatchColor sc, Swatch swatch) {
            List<ColorDistance> newColors = new ArrayList<>();
            // Acts as a threshold only once the block is full; until then every color is taken.
            double lastMax = 1000;

            LabColor swatchColor = sc.getLab();
            for (SwatchPage p : swatch.getPages()) {
                for (SwatchColor tc : p.getColors()) {
                    // An entry equal to the selected color is not listed as its own match.
                    if (tc.equals(sc)) {
                        continue;
                    }

                    double d = ColorMath.deltaE(tc.getLab(), swatchColor);
                    // Once the block is full, a color enters only if it is strictly closer than
                    // the worst one kept, so ties are dropped. With colorsPerSwatch 3 and kept
                    // distances 1.2, 2.0 and 4.5, a color at 3.1 is added, the list is sorted, the
                    // 4.5 entry is removed and lastMax becomes 3.1.
                    if (newColors.size() < colorsPerSwatch || d < lastMax) {
                        newColors.add(new ColorDistance(tc, d));
                        Collections.sort(newColors);
                        if (newColors.size() > colorsPerSwatch) {
                            newColors.remove(colorsPerSwatch);
                        }
                        // Read from the last element after sorting, so this is the largest kept
                        // distance under ColorDistance's ordering.
                        lastMax = newColors.get(newColors.size() - 1).distance;
                    }
                }
            }
            // The blocks are appended in swatch order, each after its header. A swatch with fewer
            // colors than colorsPerSwatch yields a shorter block; one with none gets no header.
            if (!newColors.isEmpty()) {
                // Computed before addAll, as the title row plus the earlier headers plus the
                // earlier colors. After a first block of 3 this gives 1 + 1 + 3 = 5.
                headerPositions.add(1 + headerPositions.size() + orderedColors.size());
            }
            orderedColors.addAll(newColors);
        }


        public int getCount() {
            // With no colors there are two rows, the title at 0 and the description at 1. With
            // blocks of 3 and 2 colors the count is 2 + 5 + 2 = 9, and the description sits at 8.
            int count = 2;
            if (orderedColors != null && !orderedColors.isEmpty()) {
                // One header per swatch block, plus the title and the description row.
                count = 2 + orderedColors.size() + headerPositions.size();
            }
            return count;
        }

        public Object getItem(int position) {
            // The title, description and header rows return null; only color rows return a
            // ColorDistance.
            if (position < 1 || position == getCount() - 1) {
                return null;
            }

            for (int i = 0; i < headerPositions.size(); ++i) {
                if (position == headerPositions.get(i)) {
                    // Swatch title.
                    return null;
                }
            }

            return orderedColors.get(toDataIndex(position));
        }


        public long getItemId(int rawPosition) {
            // The id is the position itself, so ids do not stay with a color from one search to
            // the next.
            return rawPosition;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            String debugString = "getView for closestColorsView  for position : " + position +
                    " with getCount() = " + getCount() + " with viewtype = " + viewType;

            if (viewType == 1) {
                // Description text for search results
                ViewHolder viewHolder = null;
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    convertView = inflater.inflate(R.layout.list_item_centered_description_text, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.nameText = (TextView) convertView.findViewById(R.id.descriptionTextView);
                    viewHolder.nameText.setVisibility(View.VISIBLE);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                // The text is chosen from the selected color, not from the row count. The prompt
                // appears when there is no color or the color resolves to no swatch entry;
                // otherwise the limitation text is shown.
                if (dataSource.getSelectedColor() == null || dataSource.getSelectedColor().resolveSwatchColor() == null) {
                    viewHolder.nameText.setText(DisplayUtils.fromHtml("<font color='-16776961'><u>" + getResources().getString(R.string.colorselect_please_select_a_color) + "</u></font>"));
                } else {
                    viewHolder.nameText.setText(R.string.colorselect_technical_limitations);
                }
            } else if (viewType == 0) {
                // Title
                ViewHolder viewHolder = null;
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    convertView = inflater.inflate(R.layout.list_item_centered_description_text, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.nameText = (TextView) convertView.findViewById(R.id.descriptionTextView);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                viewHolder.nameText.setText(R.string.colorselect_closest_color_title);
            } else if (viewType == 2) {
                // Swatch title related to series
                ViewHolder viewHolder = null;
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    convertView = inflater.inflate(android.R.layout.simple_dropdown_item_1line, null);
                    viewHolder = new ViewHolder();
                    viewHolder.nameText = (TextView) convertView.findViewById(android.R.id.text1);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                // Reads the color right after the header, the first of its block, to get the
                // swatch name. A header is only added for a non-empty block, so that color exists.
                ColorDistance cd = orderedColors.get(toDataIndex(position + 1));
                viewHolder.nameText.setText(cd.color.getPage().getSwatch().getName());
            } else  // viewType == 3 -- result entry
            {
                ViewHolder viewHolder = null;
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    convertView = inflater.inflate(R.layout.closest_and_search_color_item, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.container = (LinearLayout) convertView.findViewById(R.id.swatchColorLinearLayout);
                    viewHolder.swatchImage = (ImageView) viewHolder.container.findViewById(R.id.swatchColorImageView);
                    viewHolder.nameText = (TextView) convertView.findViewById(R.id.swatchColorNameTextView);
                    viewHolder.deltaText = (TextView) convertView.findViewById(R.id.deltaTextView);
                    convertView.setTag(viewHolder); // associate data structure to the row
                } else {
                    viewHolder = (ViewHolder) convertView.getTag(); // recyclable views already have this in the tag.
                }

                // Color rows are filled only when the list holds matches.
                if (orderedColors != null && !orderedColors.isEmpty()) {
                    String debugPosPos = "Position = " + position + " -- Position in list = " + toDataIndex(position);

                    ColorDistance cd = orderedColors.get(toDataIndex(position));

                    SwatchColor sc = cd.color;
                    String texturePath = sc.getImagePath();
                    float radius = DisplayUtils.dpToPx(5);

                    if (texturePath != null && !"".equals(texturePath)) {
                        // This is a textured one.
                        viewHolder.swatchImage.clearColorFilter();
                        ColorcatchApplication.getInstance().imageLoader.displayImageWithRadius(
                                FilesUtils.getTexturesPath() + sc.getImagePath(),
                                viewHolder.swatchImage,
                                2,
                                radius,
                                false);
                        viewHolder.swatchImage.setVisibility(View.VISIBLE);
                    } else // the cell color
                    {
                        // The package name selects the app variant at run time. This branch tints
                        // a stock background image with the color instead of filling a shape.
                        if (getContext().getPackageName().contains("amefird")) {
                            // In this app variant, tint a background texture with the cell color.
                            String texPath;
                            // The background image depends on whether the swatch's entity id
                            // equals the resource value.
                            if (sc.getPage().getSwatch().getEntityId() == getContext().getResources().getInteger(R.integer.amefird_csi_colorwall)) {
                                texPath = FilesUtils.getTexturesPath() + "background_color_csi_full.png";
                            } else {
                                texPath = FilesUtils.getTexturesPath() + "background_color_amefird_full.png";
                            }
                            ColorcatchApplication.getInstance().imageLoader.displayImageWithRadius(
                                    texPath,
                                    viewHolder.swatchImage,
                                    1,
                                    radius,
                                    false);
                            // MULTIPLY scales each image channel by the color's channel, so white
                            // parts of the texture show the color exactly and darker parts shade
                            // it.
                            viewHolder.swatchImage.setColorFilter(android.graphics.Color.rgb(sc.getRed(), sc.getGreen(), sc.getBlue()), PorterDuff.Mode.MULTIPLY);
                            viewHolder.swatchImage.setVisibility(View.VISIBLE);
                        } else {
                            // The cast relies on rounded_edges resolving to a GradientDrawable.
                            viewHolder.container.setBackgroundResource(R.drawable.rounded_edges);
                            ((GradientDrawable) viewHolder.container.getBackground()).setColor(
                                    android.graphics.Color.argb(
                                            255,
                                            sc.getRed(),
                                            sc.getGreen(),
                                            sc.getBlue()
                                    )
                            );

                            // Ensure the image is hidden.
                            viewHolder.swatchImage.setVisibility(View.INVISIBLE);
                        }
                    }

                    // A single text color derived from the swatch color serves both the name and
                    // the delta text.
                    int rgb = ColorSampleUtils.getTextColor(sc);
                    viewHolder.nameText.setTextColor(rgb);

                    // The flag is a resource value, so every row takes the same branch.
                    if (getResources().getBoolean(R.bool.show_deltaE_value)) {
                        viewHolder.deltaText.setTextColor(rgb);
                        viewHolder.deltaText.setText(getResources().getString(R.string.delta_text, cd.distance));
                    } else {
                        viewHolder.deltaText.setVisibility(View.INVISIBLE);
                    }

                    // The variant pairs the display name with the color's own name; otherwise the
                    // display name is paired with the swatch name, matching the two arguments of
                    // each string resource.
                    if (getContext().getPackageName().contains("amefird")) {
                        viewHolder.nameText.setText(getResources().getString(R.string.nearest_color_name_amefird, sc.getDisplayName(), sc.getName()));
                    } else {
                        viewHolder.nameText.setText(getResources().getString(
                                R.string.nearest_color_name, sc.getDisplayName(), sc.getPage().getSwatch().getName()));
                    }
                }
            }

            return convertView;
        }
    }

    /**
     * Must be set before the first invalidateViews, which reads the selected color from it.
     */
    public void setClosestColorsListViewDataSource(ClosestColorsDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setOnClosestColorsListViewListener(ClosestColorsListener listener) {
        this.listener = listener;
    }

    /**
     * getSwatches feeds the per-swatch blocks after the isActive filter; getSelectedSwatch
     * supplies the extra block when the resource flag is set; getSelectedColor is the source of
     * the search and also chooses the description text.
     */
    public interface ClosestColorsDataSource {
        List<Swatch> getSwatches();
        Swatch getSelectedSwatch();
        Color getSelectedColor();
    }

    /**
     * onColorSelected receives the swatch color of a clicked color row. onEmptyClick fires only
     * from the last row while the list holds just the title and the description.
     */
    public interface ClosestColorsListener {
        void onColorSelected(SwatchColor color);
        void onEmptyClick();
    }
}
