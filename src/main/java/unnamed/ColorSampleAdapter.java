/*
 * RecyclerView adapter with two modes, fixed by which constructor ran. In the sample-list mode,
 * each row shows a colour grid or a composition view plus an optional thumbnail. In the
 * colour-strip mode, row views come from a ColorGridAdapter. onCreateViewHolder, onBindViewHolder
 * and getItemCount each test colorStrip first, so in strip mode the sample list and its listener
 * are never read. In list mode, a null or empty list gives one placeholder row showing the empty
 * view. updateSamples swaps the list and listener and triggers a full rebind.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.List;

public class ColorSampleAdapter extends RecyclerView.Adapter<ColorSampleViewHolder> {

    /**
     * May be null; null and empty are treated alike, both giving the single placeholder row.
     */
    public List<ColorSample> colorSamples;
    /**
     * May be null; every click handler checks it before calling.
     */
    public OnSampleClickListener listener;

    /**
     * List-mode constructor: colorStrip stays null, so every method takes the sample-list path.
     */
    public ColorSampleAdapter(List<ColorSample> colorSamples, OnSampleClickListener listener) {
        this.colorSamples = colorSamples;
        this.listener=listener;
    }

    /**
     * Colour-strip form: one cell per colour of a sample, drawn by a ColorGridAdapter; a tap
     * reports the colour index.
     */
    public ColorGridAdapter colorStrip;
    /**
     * Receives the tapped colour's adapter position in strip mode.
     */
    public OnColorSampleClickListener colorListener;

    /**
     * Strip-mode constructor: colorSamples and listener stay null, and showSelection is passed on
     * to the grid adapter.
     */
    public ColorSampleAdapter(Context context, List<Color> colors, OnColorSampleClickListener colorListener, boolean showSelection) {
        this.colorStrip = new ColorGridAdapter(context, colors, showSelection);
        this.colorListener = colorListener;
    }

    @Override
    public ColorSampleViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        String message = "ColorSamplesRecyclerAdapter - ViewType onCreateViewHolder is : " + i;
        if (colorStrip != null) {
            // In strip mode, the holder wraps a view produced by the grid adapter for position 0
            // with no view to reuse; binding later passes this same view back for the real
            // position.
            return new ColorSampleViewHolder(colorStrip.getView(0, null, viewGroup));
        }

        // Create a new view.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.color_sample_item, viewGroup, false);

        // Inflated with attachToRoot false because RecyclerView attaches row views itself.
        return new ColorSampleViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ColorSampleViewHolder holder, final int position) {
        if (colorStrip != null) {
            // Passes the holder's existing view as the view to reuse; the returned view is not
            // kept.
            colorStrip.getView(position, holder.rootView, (ViewGroup) holder.rootView.getParent());
            // The lambda captures the position at bind time, so the callback reports the index
            // this row was bound to.
            holder.rootView.setOnClickListener(v -> colorListener.onColorSampleClick(position));
            return;
        }

        // Holders are recycled, and the grid branch below sets no row listeners. Clearing both
        // listeners stops a row last bound as a composition from firing the old sample's handlers.
        holder.rootView.setOnClickListener(null);
        holder.rootView.setOnLongClickListener(null);

        // cas du projet vide (quand aucune projects n'est créé)
        if (colorSamples == null || colorSamples.isEmpty()) {
            // getItemCount returns 1 for this case, so position 0 is the placeholder and only the
            // empty view stays visible.
            holder.emptyView.setVisibility(View.VISIBLE);
            holder.colorGrid.setVisibility(View.GONE);
            holder.compositionView.setVisibility(View.GONE);
            holder.thumbnail.setVisibility(View.GONE);
        } else {


            // Get element from the dataset at this position.
            final ColorSample sample = colorSamples.get(position);


            // A null entry skips all visibility, listener and thumbnail updates for this row.
            if (sample != null) {
                holder.emptyView.setVisibility(View.GONE);

                // Template type 0, or any type above 6, uses the colour grid; types 1 to 6 use the
                // composition view. For example, type 3 gives a composition and type 7 gives a
                // grid.
                if (sample.getTemplateType() == 0 || sample.getTemplateType() > 6) {
                    holder.compositionView.setVisibility(View.GONE);
                    holder.colorGrid.setVisibility(View.VISIBLE);
                    Logger.log(Log.VERBOSE, "ProjectsRecyclerAdapter", "ColorSample : " + sample.getName() + " -- " + sample.getColumnCount());

                    List<Color> listColors = sample.getColors();

                    // If sample has no color inside it should not be displayed
                    if (listColors == null) {
                        // Returns before the adapter is set and before the thumbnail section, so
                        // this row's grid and thumbnail keep whatever the recycled holder last
                        // showed.
                        return;
                    }

                    // A fresh grid adapter is built on every bind, with selection display off.
                    ColorGridAdapter colorSampleGridViewAdapter = new ColorGridAdapter(holder.rootView.getContext(), listColors, false);
                    holder.colorGrid.setNumColumns(sample.getColumnCount());

                    holder.colorGrid.setAdapter(colorSampleGridViewAdapter);

                    // A tap on any cell reports the whole sample; the cell position only feeds the
                    // unused message.
                    holder.colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            String message = "We clicked on colorSampleGridView position " + position;

                            if (listener!=null) {
                                listener.onSampleClick(sample);
                            }

                        }
                    });

                    /**
                     * Called when a sample is long clicked
                     */
                    holder.colorGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                            String message = "We long clicked colorSampleGridView on position " + position;

                            if (listener!=null) {
                                listener.onSampleLongClick(sample);
                            }

                            // Returning true consumes the long press, so the item click does not
                            // also fire.
                            return true;
                        }
                    });
                } else {

                    holder.compositionView.setVisibility(View.VISIBLE);
                    holder.colorGrid.setVisibility(View.GONE);

                    // Empties the composition's colour list before binding, so a recycled view
                    // starts with no colours.
                    holder.compositionView.colorList.clear();
                    holder.compositionView.bindSample(sample);

                    // The grid is hidden in this branch, so the whole row takes the clicks
                    // instead.
                    holder.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener!=null) {
                                listener.onSampleClick(sample);
                            }
                        }
                    });

                    /**
                     * Called when a sample is long clicked
                     */
                    holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            if (listener!=null) {
                                listener.onSampleLongClick(sample);
                            }
                            return true;
                        }
                    });
                }

                // set picture if it exists
                if (StringUtils.isNotEmpty(sample.getImageURL())) {
                    holder.thumbnail.setVisibility(View.VISIBLE);
                    // The thumbnail path is the app's files directory plus the image URL and
                    // "_thumb.png"; for example, URL "abc" loads "abc_thumb.png".
                    File internalFile = new File(ColorcatchApplication.getAppContext().getFilesDir(), sample.getImageURL() + "_thumb.png");
                    final RequestCreator picassoRequest = Picasso.get().load(internalFile);
                    // fit sizes the image to the ImageView, and centerCrop fills it and cuts off
                    // the overflow. RoundedTransformation is then given 5 dp converted to pixels.
                    picassoRequest.fit();
                    picassoRequest.centerCrop();
                    picassoRequest.transform(new RoundedTransformation(DisplayUtils.dpToPx(5.0F)));
                    picassoRequest.into(holder.thumbnail);
                } else {
                    holder.thumbnail.setVisibility(View.GONE);

                }
            }
        }

    }

    /**
     * Met à jour l'adapter avec les nouveaux éléments
     */
    public void updateSamples(List<ColorSample> colorSamples, OnSampleClickListener listener) {
        this.colorSamples = colorSamples;
        this.listener = listener;
        // Rebinds every row, since no per-item change is computed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (colorStrip != null) {
            // In strip mode, the row count is the grid adapter's count, one row per colour.
            return colorStrip.getCount();
        }
        if (colorSamples == null || colorSamples.isEmpty()) {
            // une seule ligne pour l'affichage vide
            return 1;
        }
        return colorSamples.size();
    }


    /**
     * Strip-mode callback, given the tapped position.
     */
    public interface OnColorSampleClickListener {
        void onColorSampleClick(int index);
    }

    /**
     * List-mode callbacks, each given the sample behind the row.
     */
    public interface OnSampleClickListener {

        /**
         * CallBack appelé quand on clique sur un élément
         */
        void onSampleClick(ColorSample sample);


        /**
         * CallBack appelé quand on fait un long click sur un élément
         */
        void onSampleLongClick(ColorSample sample);

    }

}
