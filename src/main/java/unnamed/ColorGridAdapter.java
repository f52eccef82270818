/*
 * Adapter for a grid of color swatches that the user can press, release or drag onto one of five
 * drop views or onto the painting view. getView loads each swatch's texture or flat color and
 * attaches a TouchListener. A move more than 100 ms after the press starts a platform drag, and
 * the DragListener on each drop target records the hovered target in the shared dragColor,
 * dropColor and coordinate fields. When the drag ends, the outcome reaches the DragCallback as
 * onDrop or onCancel. The three-argument constructor builds a display-only strip with touch off
 * until setListener is called.
 */
package unnamed;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.gui.painting.PaintingBucketImageView;
import com.renrito.colorcatch.gui.painting.PaintingView;

import java.util.List;

/**
 * This class is used in order to create the color grid (in color mixing view),
 * with drag and drop of its colors onto the drop targets and the painting view.
 *
 */
public class ColorGridAdapter extends ArrayAdapter<Color> {

    /**
     * Log tag for the debug messages written in getView.
     */
    private static final String TAG = "ColorSelectColorGridViewAdapter";

    /**
     * Set by the first ACTION_DRAG_STARTED any drop listener receives and cleared by the first
     * ACTION_DRAG_ENDED, so only one listener reports the end of each drag.
     */
    public boolean dragging;
    /**
     * Set when a move has started a drag for the current press; it stops a second drag from
     * starting and is reset on press and on drag end.
     */
    public boolean moving;

    /**
     * Last ACTION_DRAG_LOCATION coordinates seen by any drop listener, relative to the view under
     * the drag, and passed to onDrop; they are not where the drag began.
     */
    public float dragStartX;
    public float dragStartY;

    /**
     * Grid position being dragged, or -1 when none; onDrop needs it between 0 and colors.size() -
     * 1.
     */
    public int dragColor = -1;
    /**
     * Drop target id under the drag: 10 to 14 for the five drop views, 100 for the painting view,
     * -1 outside every target.
     */
    public int dropColor = -1;

    /**
     * When false, getView attaches no touch listener and existing TouchListeners ignore events.
     */
    public boolean enabled;
    /**
     * getCount and getView read this list rather than ArrayAdapter's own storage, which stays
     * empty because the super constructor gets no items.
     */
    public List<Color> colors;
    /**
     * TouchListener calls this without a null check, so it must be set whenever enabled is true
     * and a touch arrives.
     */
    public DragCallback listener;
    public PaintingView paintingView;

    /**
     * Locked flag of the last color; while set, no color can be dragged.
     */
    public boolean lastColorLocked;

    /**
     * Read-only colour strip: the working position (app.workingColorPos) is outlined when
     * showSelection is set; clicks go through the grid's own item click listener.
     */
    public boolean showSelection;

    /**
     * Colors are used as given, no drag listeners are registered and enabled stays false.
     */
    public ColorGridAdapter(Context context, List<Color> colors, boolean showSelection) {
        super(context, 0);
        this.colors = colors;
        this.showSelection = showSelection;
    }

    public ColorGridAdapter(Context context, List<Color> colors, List<ViewGroup> drops,
                            PaintingView mixingArea) {

        super(context, 0);

        // Normalizes each non-null color in place: a swatch with an image path clears the RGB
        // (when getMR is set) so the texture shows, and a missing bleach value gets the default.
        for (Color ccColor : colors) {
            if (ccColor != null) {

                SwatchColor swatchColor = ccColor.resolveSwatchColor();
                String swatchTextureUrl = swatchColor == null ? null : swatchColor.getImagePath();

                //The swatch has a texture: clear the color value
                if (StringUtils.isNotEmpty(swatchTextureUrl) && ccColor.getMR() != null) {
                    ccColor.clearRgb();
                }

                //Make sure the color is set
                if (ccColor.getBleachValue() == null) {
                    ccColor.setBleachValue(Color.BLEACH_DEFAULT_VALUE);
                }
            }
        }

        this.colors = colors;
        this.paintingView = mixingArea;
        this.enabled = true;

        // drops must hold at least five views; view i gets target id 10 + i, so the third drop
        // view reports 12.
        for (int i = 0; i < 5; i++) {
            drops.get(i).setOnDragListener(new DragListener(10 + i));
        }

        // The painting view uses id 100, which onDrop accepts alongside 10 to 14.
        this.paintingView.setOnDragListener(new DragListener(100));

        this.moving = false;

        // Throws on an empty list, and the last entry must be non-null; dragging is locked when
        // isNullSwatchColor is true for it.
        Color lastColor = this.colors.get(this.colors.size() - 1);
        this.lastColorLocked = lastColor.isNullSwatchColor();
    }

    /**
     * Callback for monitoring events about the color grid.
     */
    public interface DragCallback {

        /**
         * Called on release when no drag is active, with the touched grid position.
         */
        void onRelease(int position);

        /**
         * Called when a drag ends off every valid target or with an out-of-range color.
         */
        void onCancel();

        /**
         * Called on each press while enabled, before any drag can start.
         */
        void onPress();

        /**
         * Called once per drag that ends on a target; the coordinates are the last drag location.
         */
        void onDrop(int dragColor, int dropColor, float dragStartX, float dragStartY);
    }

    // debugging
    public static String dragActionName(int action) {
        // Maps a DragEvent action to a label for log text; unknown actions give a label with the
        // raw number.
        switch (action) {
            case DragEvent.ACTION_DRAG_STARTED:
                return "--Drag Started";
            case DragEvent.ACTION_DRAG_ENTERED:
                return "--Drag Entered";
            case DragEvent.ACTION_DRAG_LOCATION:
                return "--Drag Location";
            case DragEvent.ACTION_DRAG_EXITED:
                return "--Drag Exited";
            case DragEvent.ACTION_DROP:
                return "--Drag Drop";
            case DragEvent.ACTION_DRAG_ENDED:
                return "--Drag Ended";
            default:
                return "not listed drag action "+action;
        }
    }

    public static String touchActionName(int action) {
        // Same for MotionEvent actions; pointer and other actions fall to the default label.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                return "> ACTION_DOWN";
            case MotionEvent.ACTION_UP:
                return "> ACTION_UP";
            case MotionEvent.ACTION_MOVE:
                return "> ACTION_MOVE";
            case MotionEvent.ACTION_CANCEL:
                return "> ACTION_CANCEL";
            default:
                return "not listed touch action "+action;
        }
    }

    /**
     * Returns the number of colors in the color mixing grid.
     */
    @Override
    public int getCount() {
        return this.colors.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // The position is both the index into colors and the id the TouchListener reports.
        int colorToMix = position;

        ColorViewHolder holder;

        // A new cell caches its image view in a holder stored as the view's tag; recycled cells
        // reuse that holder.
        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(getContext());

            holder = new ColorViewHolder();

            convertView = inflater.inflate(R.layout.color_view_painting, parent, false);

            LinearLayout colorviewLayout = (LinearLayout) convertView.findViewById(R.id.colorViewLayout);

            holder.image = (ImageView) convertView.findViewById(R.id.paintingBucketImageView);

            convertView.setTag(holder);
        } else {
            holder = (ColorViewHolder) convertView.getTag();
        }

        if (showSelection) {
            // workingColorPos is one-based here: a value of 3 outlines the cell at position 2, and
            // every other cell gets the plain background.
            convertView.setBackgroundResource(ColorcatchApplication.getInstance().workingColorPos == position + 1
                    ? R.drawable.rounded_edges_bordered : R.drawable.rounded_edges);
        }

        // Color for this view
        if (colors.size() > 0) {

            // Null entries are not drawn and get no touch listener.
            Color color = colors.get(colorToMix);

            if (color != null) {

                Logger.log(Log.DEBUG, TAG, "color is not null");

                SwatchColor swatchColor = color.resolveSwatchColor();

                if (swatchColor != null) {
                    Logger.log(Log.DEBUG, TAG, "swatchColor is not null");

                    String urlText = swatchColor.getImagePath();

                    // rgb stays -1 when the swatch has an image path, so only the texture is
                    // loaded; otherwise rgb comes from the swatch channels and the color's own
                    // texture name is tried.
                    int rgb = -1;
                    if (StringUtils.isEmpty(urlText)) {

                        Logger.log(Log.DEBUG, TAG, "swatchColor texture url is null getting color " +
                                "texture url");
                        rgb = android.graphics.Color.rgb(swatchColor.getRed(), swatchColor.getGreen(), swatchColor.getBlue());
                        urlText = color.getTextureName();
                    }

                    // Relative names get the textures directory prefix, paths already under
                    // imports/textures/ are kept, and an empty url reaches loadTexture unchanged.
                    if (StringUtils.isNotEmpty(urlText)) {
                        Logger.log(Log.DEBUG, TAG, "Obtained texture image url is not null - " +
                                "building final url");
                        // Prefix with the textures path unless the url already starts with the import folder
                        if (!urlText.startsWith("imports/textures/")) {
                            urlText = FilesUtils.getTexturesPath() + urlText;
                        }
                        Logger.log(Log.DEBUG, TAG, "Obtained final url is : " + urlText);

                    }

                    // The layout's image view must be a PaintingBucketImageView for the cast
                    // below.
                    Logger.log(Log.DEBUG, TAG, "We set painting bucket texture and color");
                    ((PaintingBucketImageView) holder.image).loadTexture(urlText, rgb);
                }

                // Drag on color square view
                if (enabled) {
                    // A new listener on each bind makes a recycled view report its current
                    // position, not the one it was first bound to.
                    convertView.setOnTouchListener(new TouchListener(colorToMix));
                }
            }
        }

        return convertView;
    }

    /**
     * Clears listener and disables touch callback.
     */
    public void clearListener() {
        // Existing TouchListeners stop reacting as well; setListener turns handling back on.
        this.enabled = false;
        this.listener = null;
    }

    /**
     * Sets callback to listen for touch events and for interactions with color grid.
     * Callback has to implement {@linkplain DragCallback}.
     */
    public void setListener(DragCallback listener) {
        this.enabled = true;
        this.listener = listener;
    }

    /**
     * Replaces the colors of the grid if they differ from the current ones.
     */
    public void setColors(List<Color> colors) {

        // List.equals means an equal list causes no refresh; a new list must be non-empty because
        // its last color sets the lock flag.
        if (!this.colors.equals(colors)) {

            this.colors = colors;

            Color lastColor = this.colors.get(this.colors.size() - 1);
            this.lastColorLocked = lastColor.isNullSwatchColor();

        } else {
            return;
        }

        notifyDataSetChanged();
    }

    /**
     * Sets a callback for monitoring drag and drop and other interactions
     * with the color mixing grid.
     */
    public void setCallback(DragCallback callback) {
        // Unlike setListener, leaves enabled unchanged.
        this.listener = callback;
    }

    public class DragListener implements View.OnDragListener {

        /**
         * Target id this listener writes to dropColor: 10 to 14 for drop views, 100 for the
         * painting view.
         */
        public final int position;
        public DragListener(int position) {
            this.position = position;
        }

        /**
         * Tracks the drag state and, when the drag ends, reports a drop on a
         * drop target or the painting view to the listener, or a cancel.
         */
        @Override
        public boolean onDrag(View view, DragEvent event) {

            int action = event.getAction();

            String dragAction = dragActionName(action);
            String logMessage = dragAction+" for color "+this.position+" --- dragColor = "+dragColor
                    +" - dropColor = "+dropColor;

            // Returning true for every event keeps this view in the whole drag and accepts any
            // drop on it.
            switch (action) {

                case DragEvent.ACTION_DRAG_ENTERED:

                    dropColor = position;

                    // Hovered drop views dim to half alpha; ids 100 and 1000 stay fully opaque.
                    if (position != 1000 && position != 100) {
                        view.setAlpha(0.5f);
                    }

                    break;
                case DragEvent.ACTION_DRAG_LOCATION:

                    dragStartX = event.getX();
                    dragStartY = event.getY();

                    break;
                case DragEvent.ACTION_DRAG_EXITED:

                    // Leaving a target clears dropColor, so a drag released between targets ends
                    // in onCancel.
                    dropColor = -1;
                    view.setAlpha(1.0f);

                    break;
                case DragEvent.ACTION_DRAG_ENDED:

                    // ACTION_DRAG_ENDED reaches every listener that took part; each restores its
                    // alpha and shows the dragged cell, passed as local state, again.
                    view.setAlpha(1.0f);
                    if (event.getLocalState() instanceof View) {
                        ((View) event.getLocalState()).setVisibility(View.VISIBLE);
                    }

                    // Only the first listener to see the end still finds dragging true, so the
                    // callback fires once per drag.
                    if (dragging) {

                        moving = false;
                        dragging = false;
                        view.setAlpha(1.0f);

                        if (listener != null) {

                            // Example: dragging color 3 over the third drop view gives dragColor 3
                            // and dropColor 12, so onDrop(3, 12, x, y) runs; dropColor -1 would
                            // call onCancel.
                            if ((dragColor > -1) && (dragColor < colors.size()) &&
                                    (((dropColor >= 10) && (dropColor < 15)) || dropColor == 100)) {

                                listener.onDrop(dragColor, dropColor, dragStartX, dragStartY);

                            } else {
                                listener.onCancel();
                            }
                        }
                    }

                    break;
                case DragEvent.ACTION_DRAG_STARTED:

                    // ACTION_DRAG_STARTED arrives at all six listeners; the first one sets
                    // dragging.
                    if (!dragging) {

                        dragging = true;
                    }

                    break;
            }

            return true;
        }
    }

    /* Enlarged drag shadow */
    public class ColorShadowBuilder extends View.DragShadowBuilder {

        /**
         * Set in onProvideShadowMetrics, which the framework calls before onDrawShadow.
         */
        public Point shadowSize;

        public ColorShadowBuilder(View view) {
            super(view);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            // Scales the canvas so the cell draws at the enlarged shadow size.
            canvas.scale((float) shadowSize.x / getView().getWidth(),
                    (float) shadowSize.y / getView().getHeight());

            getView().draw(canvas);
        }

        @Override
        public void onProvideShadowMetrics(Point shadowSize, Point touchPoint) {

            // The shadow is 7/4 of the cell in integer math and is held at its center, three
            // quarters down: an 80 by 60 cell gives a 140 by 105 shadow held at (70, 78).
            int width = getView().getWidth() * 7/4;
            int height = getView().getHeight() * 7/4;

            shadowSize.set(width, height);
            this.shadowSize = shadowSize;

            touchPoint.set(width/2, height*3/4);
        }
    }
    public class TouchListener implements View.OnTouchListener {

        public final int position;

        /**
         * Set on press and not on moves, so the 100 ms delay counts from ACTION_DOWN.
         */
        public long lastMoveTime;

        public TouchListener(int position) {
            this.position = position;
        }

        /**
         * Catches touch events comprising of press, release and move
         * events. A move more than 100 ms after the press starts the drag
         * and drop; a release without a drag reports the color to the listener.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            v.performClick();

            int action = event.getAction();

            String touchAction = touchActionName(action);

            String logMessage = touchAction+" for color "+this.position+" --- dragColor = "+dragColor
                    +" - dropColor = "+dropColor;

            switch (action) {

                case MotionEvent.ACTION_DOWN:

                    // Reset
                    if (enabled) {
                        // Clearing dragColor and dropColor keeps a previous gesture's ids from
                        // reaching onDrop.
                        this.lastMoveTime = System.currentTimeMillis();
                        moving = false;
                        dragColor = -1;
                        dropColor = -1;
                        listener.onPress();
                    }

                    // Returning true claims the gesture so MOVE and UP events reach this listener.
                    return true;
                case MotionEvent.ACTION_UP:

                    if (enabled) {

                        String sMoving = "--- isMoving status is : "+moving;

                        // Reports a plain release unless a drag started by this gesture is still
                        // active.
                        if (!moving || (moving && !dragging)) {

                            v.setVisibility(View.VISIBLE);

                            listener.onRelease(this.position);
                        }
                    }

                    break;
                case MotionEvent.ACTION_MOVE:

                    if (enabled) {

                        if ((colors.size() > 1) || (!colors.isEmpty())) {
                            // No dragging while the last color is locked
                            if (!lastColorLocked) {

                                long currentMoveTime = System.currentTimeMillis();

                                // Example: pressed at 0 ms, a move at 80 ms does nothing, a move
                                // at 150 ms makes this cell dragColor and starts the drag.
                                if (currentMoveTime - this.lastMoveTime > 100) {

                                    dragColor = this.position;

                                    // Later moves still pass the time check, so this flag limits
                                    // each press to one drag.
                                    if (!moving) {
                                        moving = true;

                                        // Just use an empty string for now, and go by position index
                                        ClipData clipData = ClipData.newPlainText("", "");
                                        View.DragShadowBuilder dragShadowBuilder =
                                                new ColorShadowBuilder(v);

                                        // Handle and support SDK version when drag and drop was added
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                            v.startDrag(clipData, dragShadowBuilder, v, 0);
                                        } else {
                                            v.startDragAndDrop(clipData, dragShadowBuilder, v, 0);
                                        }

                                        // Actual object reference dragged around, temporarily
                                        // hide it while it's used as drag item
                                        v.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        }
                    }

                    return true;
            }

            // UP and other actions return false.
            return false;
        }
    }

    public class ColorViewHolder {

        public ImageView image;
    }
}
