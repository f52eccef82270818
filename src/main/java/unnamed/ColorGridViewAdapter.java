/*
 * Feeds a grid of color swatch cells from a shared list and lets the user drag one cell onto
 * another cell or onto a side view flipper. getView binds each cell's name, border and either an
 * image or a plain color. It also attaches a touch listener and, when dragging is allowed, a drag
 * listener for that position. A move held long enough in ColorTouchListener starts a platform
 * drag. The ColorDragListener on every cell and on the flipper then share the adapter's
 * dragColorIndex, dropColorIndex, isMoving and isDragActive fields, and at drag end at most one of
 * them reports a drop, a deletion or a cancellation to the ColorGridListener. setListener must be
 * called before touches arrive, because ACTION_DOWN calls the listener without a null check.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.SwatchColor;

import java.util.List;

public class ColorGridViewAdapter extends ArrayAdapter<Color> {

    /**
     * Side view shown next to the grid, and null disables dragging. Its second child is shown
     * during a drag and its first child afterwards, and its layout width is switched between 0 and
     * flipperWidth.
     */
    public ViewFlipper flipper;
    public final boolean dragEnabled;
    /**
     * Holds the list object the caller passed in, not a copy, so releaseViews clearing it also
     * empties the caller's list.
     */
    public List<Color> colors;

    public ColorGridListener listener;

    /**
     * True from the move that starts a drag until the drag ends. While it is true with five
     * colors, getView leaves the flipper width unchanged.
     */
    public boolean isMoving;
    /**
     * True when the last color is a null swatch. In that case a drag never starts and the flipper
     * is kept at width 0.
     */
    public boolean isLastItemSpecial;
    public int flipperWidth;
    public boolean isDragActive;

    /**
     * Position of the dragged cell and of the cell or flipper currently under the shadow, where -1
     * means none. The flipper reports 1000 here.
     */
    public int dragColorIndex = -1;
    public int dropColorIndex = -1;

    /**
     * Set when the harmonies string array resource is empty. In that case the flipper stays at
     * width 0 and touches only report a release.
     */
    public boolean noHarmonies = false;

    public interface ColorGridListener {

        /**
         * Notify the initiation of dragging
         */
        void onDragPrepared();

        /**
         * We notify that item has been placed at given position
         */
        void onItemReleased(int position);

        /**
         * Notify that the drag is cancelled and we go back to no drag position
         */
        void onDragCancelled();

        /**
         * Notify that drag/drop event is currently processed. The drag view is dropped into the dropView
         * @param dragColorIndex the color index that is dragged
         * @param dropColorIndex the drop position
         * @param x relative x from top left corner on dropView
         * @param y relative y from top left corner on dropView
         */
        void onItemDropped(int dragColorIndex, int dropColorIndex, float x, float y);

        /**
         *  Notify that drag/drop event has happened on deletion view
         */
        void onItemDeleted(int deleteIndex);

    }

    public ColorGridViewAdapter(Context context, List<Color> colors, ViewFlipper flipper) {
        // ArrayAdapter is given no items of its own, so getCount and getView read colors directly.
        super(context, 0);

        this.colors = colors;
        this.flipper = flipper;

        final Resources res = context.getResources();
        String[] harmonies = res.getStringArray(R.array.harmonies_array);
        if (harmonies.length == 0) noHarmonies = true;

        if (this.flipper != null) {
            dragEnabled = true;
            // 44 dp converted to pixels, e.g. 88 px at a density of 2.0.
            this.flipperWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, res.getDisplayMetrics());
            // The flipper's listener uses position 1000, which drag end reads as a drop on the
            // deletion target.
            this.flipper.setOnDragListener(new ColorDragListener(1000));
        } else {
            dragEnabled = false;
        }
        this.isMoving = false;

        // colors must not be empty, since get(size - 1) throws on an empty list.
        this.isLastItemSpecial = colors.get(colors.size() - 1).isNullSwatchColor();
    }

    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public @NonNull
    @SuppressLint("NewApi")
    View getView(final int position, View convertView, @NonNull ViewGroup parent) {

        ColorViewHolder holder; // to reference the child views for later actions

        // Flipper width rule: 0 when the last item is special, when exactly five colors are shown
        // and no drag is moving, or when there are no harmonies; 44 dp when there are fewer than
        // five. Otherwise, e.g. five colors during a drag, the width is left as it is.
        if(flipper != null){

            if (isLastItemSpecial || (colors.size() == 5 && !isMoving) || noHarmonies) {
                flipper.getLayoutParams().width=(0);
            } else if (!isLastItemSpecial && colors.size()<5){
                flipper.getLayoutParams().width=(flipperWidth);
            }
        }

        // View recycling: a new cell caches its child views in a holder stored as its tag, and a
        // recycled cell reuses that holder.
        if (convertView == null) {

            final LayoutInflater inflater = LayoutInflater.from(getContext());

            holder = new ColorViewHolder();

            convertView = inflater.inflate(R.layout.color_view, parent, false);

            holder.nameView = convertView.findViewById(R.id.colorNameTextView);
            holder.layoutView = (RelativeLayout) convertView.findViewById(R.id.colorViewLayout);
            holder.resultView = convertView.findViewById(R.id.resultImageImageView);

            convertView.setTag(holder);

        }  else {

            holder = (ColorViewHolder) convertView.getTag();
        }


        // Cells whose color or resolved swatch is null go to the else branch and are drawn as
        // empty grey slots.
        if (colors.size() > 0 && colors.get(position) != null && colors.get(position).resolveSwatchColor() != null) {

            final Color color = colors.get(position);
            final SwatchColor swatchColor = color.resolveSwatchColor();
            if(swatchColor != null){

                holder.nameView .setTextColor(ColorSampleUtils.getTextColor(swatchColor));

                // Tablets show the swatch's display name and other devices show its shorter code.
                if (getContext().getResources().getBoolean(R.bool.is_tablet)) {
                    holder.nameView.setText(swatchColor.getDisplayName());
                } else {
                    holder.nameView.setText(swatchColor.getCode());
                }

                boolean tablet = false;
                // The slot whose 1-based index equals the application's workingColorPos gets a
                // bordered background. The same condition also sets the tablet flag passed to the
                // image loader.
                if(ColorcatchApplication.getInstance().workingColorPos == position + 1 && this.dragEnabled){
                    holder.layoutView.setBackgroundResource(R.drawable.rounded_edges_bordered);
                    tablet = true;
                } else {
                    holder.layoutView.setBackgroundResource(R.drawable.rounded_edges);
                }

                final String img = swatchColor.getImagePath();
                final String textureName = color.getTextureName();

                // Image source order is the swatch image path, then the color's texture name, then
                // a plain color fill. Paths already starting with imports/textures/ are used as
                // given, and any other path is prefixed with the textures directory.
                if (StringUtils.isNotEmpty(img)) {
                    final float radius = DisplayUtils.dpToPx(5f);

                    if (img.startsWith("imports/textures/")) {
                        ColorcatchApplication.getInstance().imageLoader.displayImageWithRadius(img, holder.resultView, 1, radius, tablet);
                    } else {
                        ColorcatchApplication.getInstance().imageLoader.displayImageWithRadius(FilesUtils.getTexturesPath() + img, holder.resultView, 1, radius, tablet);
                    }
                } else if (StringUtils.isNotEmpty(textureName)) {

                    if (textureName.startsWith("imports/textures/")) {
                        // Textures are drawn with the swatch's RGB passed along as the corner
                        // color.
                        ColorcatchApplication.getInstance().imageLoader.displayImageWithCorner(textureName, holder.resultView, android.graphics.Color.rgb(swatchColor.getRed(), swatchColor.getGreen(), swatchColor.getBlue()), 2, tablet);
                    } else {
                        ColorcatchApplication.getInstance().imageLoader.displayImageWithCorner(FilesUtils.getTexturesPath() + textureName, holder.resultView, android.graphics.Color.rgb(swatchColor.getRed(), swatchColor.getGreen(), swatchColor.getBlue()), 2, tablet);
                    }

                } else {

                    // When the package name contains a fixed fragment, a stock background image is
                    // tinted by multiplying it with the swatch RGB. Which image is used depends on
                    // comparing the swatch's entity id with an integer resource.
                    if (getContext().getPackageName().contains("amefird")) {

                        String path = swatchColor.getPage().getSwatch().getEntityId() == getContext().getResources().getInteger(R.integer.amefird_csi_colorwall) ?
                                FilesUtils.getTexturesPath() + "background_color_csi_full.png" : FilesUtils.getTexturesPath() + "background_color_amefird_full.png";

                        ColorcatchApplication.getInstance().imageLoader.displayRoundedImage(path, holder.resultView, 1, tablet);
                        holder.resultView.setColorFilter(android.graphics.Color.rgb(swatchColor.getRed(), swatchColor.getGreen(), swatchColor.getBlue()), PorterDuff.Mode.MULTIPLY);

                    } else {

                        View gradientView = convertView.findViewById(R.id.colorViewLayout);
                        // mutate() gives this cell its own drawable state, so setting the fill
                        // does not recolor other cells that share the background resource.
                        final GradientDrawable background = (GradientDrawable) gradientView.getBackground().mutate();
                        background.setColor(android.graphics.Color.argb(255,
                                swatchColor.getRed(),
                                swatchColor.getGreen(),
                                swatchColor.getBlue()));
                    }
                }
            }

            // Listeners are recreated on every bind so that a recycled cell reports its current
            // position.
            convertView.setOnTouchListener(new ColorTouchListener(position));

            if (dragEnabled && !noHarmonies)
                convertView.setOnDragListener(new ColorDragListener(position));

        } else {
            // Clearing the text, image and tint stops a recycled cell from showing the previous
            // color. The slot that matches workingColorPos still gets the border.
            holder.nameView.setText("");
            holder.resultView.setImageDrawable(null);
            holder.resultView.clearColorFilter();
            if(ColorcatchApplication.getInstance().workingColorPos == position + 1){
                holder.layoutView.setBackgroundResource(R.drawable.rounded_edges_bordered);
            }
            else {
                holder.layoutView.setBackgroundResource(R.drawable.rounded_edges_empty);
            }
            View gradientView = convertView.findViewById(R.id.colorViewLayout);
            final GradientDrawable background = (GradientDrawable) gradientView.getBackground().mutate();
            // Fixed light grey fill for empty slots.
            background.setColor(android.graphics.Color.argb(255, 0xe3, 0xe3, 0xe3));
        }

        return convertView;
    }

    public class ColorViewHolder {

        public TextView nameView;
        public ViewGroup layoutView;
        public ImageView resultView;

    }

    /**
     * Detaches the listener, resets and drops the flipper, and empties colors. Once the flipper is
     * null, the getFlipper null checks skip all flipper updates.
     */
    public void releaseViews(final GridView gridView) {

        if (listener != null) {
            listener = null;
        }

        if (this.flipper != null) {

            flipper.clearAnimation();
            flipper.setDisplayedChild(-1);
            this.flipper.setOnDragListener(null);
            ColorSampleUtils.releaseView(this.flipper);
            this.flipper = null;

        }

        if (this.colors != null) {

            // Clearing the list and notifying makes the grid show no cells.
            colors.clear();
            this.notifyDataSetChanged();

            for (int i = 0; i < colors.size(); i++) {

                View row = this.getView(i, gridView.getChildAt(i), gridView);
                row.setOnTouchListener(null);
                row.setOnDragListener(null);

                ColorViewHolder holder = (ColorViewHolder) row.getTag();
                ColorSampleUtils.releaseView(holder.resultView);
                ColorSampleUtils.releaseView(holder.nameView);
                ColorSampleUtils.releaseView(holder.layoutView);
                ColorSampleUtils.releaseView(row);
            }
        }
    }

    /**
     * Builds a log label for a drag action. Unknown codes keep their number in the label.
     */
    public static String describeDragAction(final int action) {
        String status;
        switch (action) {
            case DragEvent.ACTION_DRAG_STARTED:
                status = "--Drag Started";
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                status = "--Drag Entered";
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                status = "--Drag Location";
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                status = "--Drag Exited";
                break;
            case DragEvent.ACTION_DROP:
                status = "--Drag Drop";
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                status = "--Drag Ended";
                break;
            default:
                status = "not listed drag action " + action;
                break;
        }
        return status;
    }

    /**
     * Builds a log label for a touch action. Unknown codes keep their number in the label.
     */
    public static String describeTouchAction(final int action) {
        String status;
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                status = "> ACTION_MOVE";
                break;
            case MotionEvent.ACTION_CANCEL:
                status = "> ACTION_CANCEL";
                break;
            case MotionEvent.ACTION_UP:
                status = "> ACTION_UP";
                break;
            case MotionEvent.ACTION_DOWN:
                status = "> ACTION_DOWN";
                break;
            default:
                status = "not listed touch action " + action;
        }
        return status;
    }

    /**
     * A class implementing the OnTouchListener that has a position variable
     */
    public class ColorTouchListener implements View.OnTouchListener {

        public final int position;
        /**
         * Time of the last ACTION_DOWN. A move must come more than 250 ms later to start a drag.
         */
        public long lastTouchTime;

        /**
         * Constructor
         *
         * @param position the position (integer) for the touch listener
         */
        public ColorTouchListener(final int position) {
            this.position = position;
        }

        /**
         * Method called when touching a view. We use action down/move to launch drag
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            view.performClick();

            final int action = event.getAction();
            final String description = describeTouchAction(action) + " for color " + position + " --- dragColor = " + dragColorIndex + " - dropColor = " + dropColorIndex;

            switch (action) {

                case MotionEvent.ACTION_DOWN:

                    // A new gesture resets the drag state, so indices from an earlier drag cannot
                    // carry into this one.
                    if (dragEnabled && !noHarmonies) {
                        lastTouchTime = System.currentTimeMillis();
                        isMoving = false;
                        dragColorIndex = -1;
                        dropColorIndex = -1;

                        listener.onDragPrepared();
                    }

                    // Returning true keeps this view receiving the rest of the gesture.
                    return true;

                case MotionEvent.ACTION_MOVE:

                    // Wait until we' are ready to drag and drop
                    if (dragEnabled && !noHarmonies) {

                        long time = System.currentTimeMillis();
                        // A drag needs at least two colors, a normal last item and a hold of more
                        // than 250 ms since DOWN. E.g. with DOWN at t=1000, a MOVE at t=1200 does
                        // nothing and a MOVE at t=1300 starts the drag.
                        if (colors.size() > 1 && !isLastItemSpecial && time - lastTouchTime > 250) {

                            dragColorIndex = position;

                            // isMoving makes later MOVE events of the same gesture skip starting a
                            // second drag.
                            if (!isMoving) {

                                isMoving = true;

                                if (getFlipper() != null) {
                                    // The flipper may be at width 0, e.g. with five colors, so it
                                    // is widened here and can receive the drop.
                                    if (getFlipper().getLayoutParams().width == 0) {
                                        getFlipper().getLayoutParams().width = getFlipperWidth();
                                    }
                                }

                                // Launch drag and drop
                                ClipData data = ClipData.newPlainText("", "");
                                ColorDragShadowBuilder builder = new ColorDragShadowBuilder(view);
                                // The cell itself is passed as local state so that
                                // ACTION_DRAG_ENDED can find it and show it again. Older platforms
                                // use startDrag instead of startDragAndDrop.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                    view.startDrag(data, builder, view, 0);
                                } else {
                                    view.startDragAndDrop(data, builder, view, 0);
                                }

                                // The source cell is hidden while the shadow moves. The end of
                                // the drag makes it visible again.
                                view.setVisibility(View.INVISIBLE);
                            }
                        }
                    }

                    return true;

                case MotionEvent.ACTION_CANCEL:
                    break;


                case MotionEvent.ACTION_UP:

                    // If drag and drop has been cancelled but user moved the item to open grid !!! vs user clicked on the item and not moved
                    String message = "isDragable status = " + dragEnabled + " --- isMoving status is : " + isMoving;

                    // A release counts when the finger lifted without starting a drag, or after a
                    // drag whose end has already cleared isDragActive.
                    if (dragEnabled && !isMoving && !noHarmonies ||
                            dragEnabled && isMoving && !isDragActive() && !noHarmonies) {

                        view.setVisibility(View.VISIBLE);
                        listener.onItemReleased(position);

                        // With five colors the flipper is set back to width 0, matching the width
                        // rule in getView.
                        if (getFlipper() != null && colors.size() == 5) {
                            getFlipper().getLayoutParams().width = (0);
                        }

                    } else if ((!dragEnabled || noHarmonies) && listener != null) {

                        listener.onItemReleased(position);
                    }

                    break;
            }
            // CANCEL and UP fall through to false.
            return false;

        }
    }

    /**
     * This defines the drag shadow to be 110% the size of the original view and makes it possible for the user to touch
     * anywhere to start the drag, by defining the touch point as the centre of the shadow.
     */
    public class ColorDragShadowBuilder extends View.DragShadowBuilder {

        /**
         * Size chosen in onProvideShadowMetrics and reused by onDrawShadow to scale the drawing.
         * The platform asks for the metrics before it draws.
         */
        public Point shadowSize;

        /**
         * Constructor
         *
         * @param view the view
         */
        public ColorDragShadowBuilder(View view) {
            super(view);
        }

        /**
         * Defines a callback that sends the drag shadow dimensions and touch point back to the system.
         *
         * @param size  A {@link Point} containing the width and height of the shadow (in pixels).
         * @param touch A {@link Point} for the touch location. We set this to the middle of the view, so that a drag can be initiated from anywhere on the view.
         */
        @Override
        public void onProvideShadowMetrics(final Point size, final Point touch) {

            // The (int) cast truncates any fraction. E.g. a 100 x 80 cell gives a 110 x 88 shadow
            // with its touch point at 55 x 44.
            final int width = (int) (getView().getWidth() * 1.1F);
            final int height = (int) (getView().getHeight() * 1.1F);

            Logger.log(Log.DEBUG, "ColorSelectColorGridViewAdapter", "Original shadow view dimensions " + getView().getWidth() + "x" + getView().getHeight());
            Logger.log(Log.DEBUG, "ColorSelectColorGridViewAdapter", "Compute shadow view dimensions " + width + "x" + height);

            size.set(width, height);
            shadowSize = size;

            int touchX, touchY;

            touchX = width / 2;
            touchY = height / 2;

            Logger.log(Log.DEBUG, "ColorSelectColorGridViewAdapter", "We set touch position to " + touchX + "x" + touchY);

            touch.set(touchX, touchY);

        }

        /**
         * Draws the view scaled to the shadow size computed in onProvideShadowMetrics.
         */
        @Override
        public void onDrawShadow(Canvas canvas) {

            // Scales by shadow size over view size, e.g. 110 / 100 = 1.1, so the whole cell fills
            // the enlarged shadow.
            canvas.scale((float) shadowSize.x / getView().getWidth(),
                    (float) shadowSize.y / getView().getHeight());

            getView().draw(canvas);

        }

    }

    /**
     * A class implementing the OnDragListener that has a position variable
     */
    public class ColorDragListener implements View.OnDragListener {

        /**
         * Cell position, or 1000 for the flipper.
         */
        public final int position;

        /**
         * Constructor
         *
         * @param position the position for the ColorDragListener
         */
        public ColorDragListener(final int position) {
            this.position = position;
        }

        /**
         * Method called when an item is dragged.
         */
        @Override
        public boolean onDrag(View view, DragEvent event) {

            final int action = event.getAction();
            final String description = describeDragAction(action) + " for color " + position + " --- dragColor = " + dragColorIndex + " - dropColor = " + dropColorIndex;

            switch (action) {

                case DragEvent.ACTION_DRAG_STARTED:

                    // ACTION_DRAG_STARTED reaches every registered listener. The isDragActive flag
                    // makes only the first one switch the flipper to its second child.
                    if (!isDragActive()) {

                        setDragActive(true);

                        if (getFlipper() != null) getFlipper().setDisplayedChild(1);
                    }

                    break;

                case DragEvent.ACTION_DRAG_ENTERED:

                    // The last view entered holds the drop index. EXITED resets it, so a release
                    // outside any view leaves -1.
                    dropColorIndex = position;

                    // Cells under the shadow are dimmed to half opacity, but positions 1000 and
                    // 100 are left undimmed.
                    if (!(position == 1000 || position == 100)) {
                        view.setAlpha(0.5F);
                    }

                    break;

                case DragEvent.ACTION_DRAG_EXITED:

                    dropColorIndex = -1;
                    view.setAlpha(1);

                    break;

                case DragEvent.ACTION_DROP:

                    // We handled the dragging, so return true
                    return true;

                case DragEvent.ACTION_DRAG_ENDED:

                    view.setAlpha(1);
                    // The local state is the source cell passed when the drag started. Showing it
                    // undoes the hiding done at drag start.
                    if (event.getLocalState() instanceof View) {
                        ((View) event.getLocalState()).setVisibility(View.VISIBLE);
                    }
                    // ENDED also reaches every listener. The first one clears isDragActive, so the
                    // outcome is reported only once.
                    if (isDragActive()) {

                        setMoving(false);

                        setDragActive(false);

                        // Restore opacity
                        view.setAlpha(1);

                        // Restore initial state

                        if (getFlipper() != null){

                            getFlipper().setDisplayedChild(0);
                        }
                        if (listener != null) {

                            // Both indices inside colors means a move between cells, and a drop of
                            // 1000 with a valid drag index means a deletion; anything else
                            // cancels. E.g. with four colors, dragging cell 2 onto cell 0 calls
                            // onItemDropped(2, 0, 0, 0), onto the flipper calls onItemDeleted(2),
                            // and releasing outside calls onDragCancelled().
                            if (dropColorIndex > -1 && dropColorIndex < getColors().size() && dragColorIndex > -1 && dragColorIndex < getColors().size()) {

                                listener.onItemDropped(dragColorIndex, dropColorIndex, 0, 0);

                            } else if (dropColorIndex == 1000 && dragColorIndex > -1 && dragColorIndex < getColors().size()) {

                                listener.onItemDeleted(dragColorIndex);

                            } else {

                                final String message = "We cancel drag " + dragColorIndex;

                                listener.onDragCancelled();


                            }
                        }

                    }

                    break;
            }

            // Returning true for every action keeps this listener receiving the remaining events
            // of the drag.
            return true;
        }
    }


    public List<Color> getColors() {
        return colors;
    }

    /**
     * Recomputes isLastItemSpecial for the new list, which must not be empty. It does not refresh
     * the grid itself.
     */
    public void setColors(List<Color> colors) {

        this.colors = colors;

        this.isLastItemSpecial = colors.get(colors.size() - 1).isNullSwatchColor();
    }

    public void setListener(ColorGridListener listener) {
        this.listener = listener;
    }

    public ViewFlipper getFlipper() {
        return flipper;
    }

    public int getFlipperWidth() {
        return flipperWidth;
    }

    public boolean isDragActive() {
        return isDragActive;
    }

    /**
     * Both setters return the value they just stored.
     */
    public boolean setDragActive(boolean dragActive) {
        this.isDragActive = dragActive;
        return isDragActive;
    }

    public boolean setMoving(boolean moving) {
        isMoving = moving;
        return isMoving;
    }
}
