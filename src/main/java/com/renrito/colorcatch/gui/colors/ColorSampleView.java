/*
 * Draws the colors of a bound sample as rounded swatches with names or codes, optional value
 * columns, selection and press marks, and small corner icons. bindSample copies the sample's
 * colors into colorList, records whether the sample is the special harmony kind, and clamps the
 * selection. onSizeChanged must run before drawing, because onDraw splits viewWidth and viewHeight
 * among the colors. onDraw keeps the colors that have a swatch and picks one of three layouts:
 * side-by-side columns, stacked rows, or an ambiance with labels beside it. It calls
 * drawColorSwatch for each column or row. onTouchEvent maps a touch x position to a 1-based column
 * number, which drives pressedIndex, selectedIndex and the listener. One Paint, one drawing rect
 * and one scratch rect are shared by all drawing steps.
 */
package com.renrito.colorcatch.gui.colors;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.SwatchColor;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.BitmapUtils;
import unnamed.BluetoothHelper;
import unnamed.ColorSampleUtils;
import unnamed.DisplayUtils;
import unnamed.FilesUtils;
import unnamed.HarmonyGenerator;
import unnamed.RoundedTextureDrawable;
import unnamed.StringUtils;

/**
 * Custom view to draw a {@link com.renrito.colorcatch.datamodel.ColorSample}. Displays the colors
 * on a canvas including its names and codes.
 * Layout mode 1 draws the colors side by side, layout mode 2 draws them as a detailed list.
 */
public class ColorSampleView extends View
{
    /**
     * Shared by every fill, stroke and text draw in this view, so each step sets its own style,
     * color, stroke width and text scale before use instead of relying on what an earlier step
     * left behind.
     */
    public Paint textPaint;
	
	/**
	 * Set only in onSizeChanged and zero until the first layout pass, so onDraw has nothing to
	 * divide among the colors before then.
	 */
	public int viewWidth;
	public int viewHeight;

    // layout modes
    public int layoutMode;

    // display configuration
    public boolean showBrandIcon;
    public boolean showPaintIcon;
    public boolean showHeader;
    public boolean showFooter;
    /**
     * isSelectable enables touch selection and the clamping in bindSample; touchLocked makes
     * onTouchEvent ignore all events and, together with a special sample, turns layout mode 1 into
     * a single ambiance drawing.
     */
    public boolean isSelectable;
    public boolean touchLocked;

    /**
     * Painted over the whole canvas at the start of every onDraw; the default 0 is fully
     * transparent in ARGB.
     */
    public int backgroundColor;
    public float cornerRadius;
    public float strokeWidth;
    /**
     * These insets and gaps are measured inward from a swatch's bottom-right corner and place the
     * paintbrush icon (markerSize, strokeWidth, markerBottomInset) and the brand icon
     * (sideIconLeftGap, sideIconRightGap, sideIconBottomGap, bottomInset).
     */
    public float markerBottomInset;
    public float bottomInset;
    public float sideIconBottomGap;
    public float markerSize;
    public float sideIconRightGap;
    public float sideIconLeftGap;
    /**
     * How far the detail text moves right after the RGB or CMYK column (valueColumnWidth) and
     * after the Lab column (labColumnWidth) in layout mode 2.
     */
    public float valueColumnWidth;
    public float labColumnWidth;
    /**
     * Spacing used to split the view among the colors; the special-sample branch of layout mode 2
     * overwrites topMargin and sideMargin, and later draws keep those values.
     */
    public float topMargin;
    public float sideMargin;
    public float gapBetweenColors;
    public float textSize;

    /**
     * Header text, used only when exactly one color is drawn; bindSample resets it to null and the
     * special-sample labels overwrite it with the code of the last label drawn.
     */
    public String singleColorName;

    /**
     * Both are 1-based positions in sampleColors, with 0 meaning none; the drawing loops compare
     * them against i + 1.
     */
    public int selectedIndex;
    public int pressedIndex;

    /**
     * Decoded once in init; each swatch picks the on-white or on-black variant from its bleach
     * value.
     */
    public Bitmap brushIconOnBlack;
    public Bitmap brushIconOnWhite;
    public Bitmap brandIconOnWhite;
    public Bitmap brandIconOnBlack;
    /**
     * Cover the whole source bitmap so drawBitmap scales each icon into scratchRect; the on-black
     * sizes are also used when drawing the on-white bitmaps.
     */
    public Rect brushSrcRect;
    public Rect brandSrcRect;
    /**
     * Reused on every frame and every swatch, so no rectangles are allocated inside onDraw.
     */
    public RectF scratchRect;
    public RectF drawRect;

    /**
     * colorList holds every bound color in sample order; sampleColors and sampleSwatches are
     * rebuilt in onDraw from the colors that have a swatch, and every drawing and touch index
     * refers to sampleColors.
     */
    public List<Color> colorList;
    public List<Color> sampleColors;
    public List<SwatchColor> sampleSwatches;
	
    /**
     * Set by bindSample when the sample's harmony equals entry 12 of
     * HarmonyGenerator.harmonyNames; sampleTotal is then the color count, and 0 otherwise.
     */
    public boolean isSpecialSample;
    public int sampleTotal;
	
	/**
	 * Called on ACTION_UP with the 1-based column number; may be null, in which case touches only
	 * change the selection.
	 */
	public OnSwatchSelectListener selectionListener;
	
	/**
	 * Receives the column number that onTouchEvent computes from the x position of the released
	 * touch.
	 */
	public interface OnSwatchSelectListener { public void onSwatchSelected(int selectedNumber); }

    /**
     * Constructs a new ColorSampleView from default constructor.
     *
     * @param context application context.
     */
    public ColorSampleView(Context context, AttributeSet attrs)
    {
        // Delegates with defStyle 0, so all setup happens in the three-argument constructor.
        this(context, attrs, 0);
    }

    /**
     * Constructs a new ColorSampleView from default constructor with specified attributes and default style.
     *
     * @param context application context
     * @param attrs attributes for the view
     * @param defStyle style to apply
     */
    public ColorSampleView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // init has to run before readAttributes, because the values init sets are the fallbacks
        // passed to each TypedArray getter.
        init(context);
        readAttributes(context, attrs, defStyle);
    }

    /**
     * Initialize all drawing related properties to have at least default values in case we don't want to
     * use attributes in XML. This also sets some of the layout defaults.
     */
    public final void init(Context context)
    {
        // Mode 1 draws side-by-side columns; onDraw also falls back to it for any value other than
        // 1 or 2.
        this.layoutMode = 1;
        this.showBrandIcon = false;
        this.showPaintIcon = false;
        this.showHeader = false;
        this.showFooter = false;
        this.backgroundColor = 0;
        this.isSelectable = false;
        this.touchLocked = false;

		// set default values for drawing properties
		this.cornerRadius = 	DisplayUtils.dpToPx(10);
		// DisplayUtils.dpToPx converts these dp sizes into pixels for the current screen density.
		this.strokeWidth = 		DisplayUtils.dpToPx(2);
		this.markerBottomInset = DisplayUtils.dpToPx(3);
		this.bottomInset = DisplayUtils.dpToPx(4);
		this.sideIconBottomGap = DisplayUtils.dpToPx(21);
		this.markerSize = DisplayUtils.dpToPx(22);
		this.sideIconRightGap = DisplayUtils.dpToPx(25);
		this.sideIconLeftGap = DisplayUtils.dpToPx(45);
        this.valueColumnWidth = DisplayUtils.dpToPx(55);
        this.labColumnWidth = DisplayUtils.dpToPx(65);
		// Derived defaults: the top margin and the gap between colors equal the stroke width
		// (2dp), and the side margin equals the bottom inset (4dp).
		this.topMargin = 		this.strokeWidth;
		this.sideMargin = 		this.bottomInset;
		this.gapBetweenColors =		this.strokeWidth;
		
		// The text size is 12dp by default and 14dp on tablets; screens of 120 dpi or less get
		// 11dp even on a tablet, because that check runs last.
		this.textSize = DisplayUtils.dpToPx(12);
		if(getResources().getBoolean(R.bool.is_tablet))
			this.textSize = DisplayUtils.dpToPx(14);
		if (getResources().getDisplayMetrics().densityDpi <= 120) {
			textSize = DisplayUtils.dpToPx(11);
		}
		
		// Nothing is selected or pressed until bindSample or a touch sets these.
		selectedIndex = 0;
		pressedIndex = 0;

        // The capacity of 5 is only a starting size; the list grows for larger samples.
        this.colorList = new ArrayList<Color>(5);

		this.drawRect = new RectF();
		this.scratchRect = new RectF();
        this.textPaint = new Paint();
        this.textPaint.setAntiAlias(true);

        // load bitmaps
        brushIconOnBlack = BitmapFactory.decodeResource( context.getResources(), R.drawable.ic_paintbrush_onblack);
        brushIconOnWhite = BitmapFactory.decodeResource( context.getResources(), R.drawable.ic_paintbrush_onwhite);
        brandIconOnBlack = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_colorcatch_on_black);
        brandIconOnWhite = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_colorcatch_on_white);

        // Source rectangles taken from the on-black bitmaps; drawColorSwatch uses them for the
        // on-white bitmaps as well.
        brushSrcRect = new Rect( 0, 0, brushIconOnBlack.getWidth(), brushIconOnBlack.getHeight());
        brandSrcRect = new Rect( 0, 0, brandIconOnBlack.getWidth(), brandIconOnBlack.getHeight());

        // Emptied and refilled on each onDraw.
        sampleColors = new ArrayList<Color>();
        sampleSwatches = new ArrayList<SwatchColor>();
	}

    /**
     * Reads attributes from an attribute set.
     *
     * @param context context to use for obtaining a TypeArray
     * @param attrs attribute set
     * @param defStyle style to apply to the attributes
     */
    public final void readAttributes( Context context, AttributeSet attrs, int defStyle)
    {
       // use arrays.xml "ColorSampleView" for matching the attributes
        TypedArray a = context.obtainStyledAttributes( attrs, R.styleable.ColorSampleView, defStyle, 0);

        // The styleable indices must match the attribute order in R.styleable.ColorSampleView; the
        // values set in init are the fallbacks.
        this.layoutMode = a.getInt( 10, this.layoutMode);
        // Each getter returns the XML value when it is present and otherwise the default from
        // init.
        this.showBrandIcon = a.getBoolean( 6, this.showBrandIcon);
        this.showPaintIcon = a.getBoolean( 7, this.showPaintIcon);
        this.showHeader = a.getBoolean( 2, this.showHeader);
        this.showFooter = a.getBoolean( 1, this.showFooter);
        // getColor yields an ARGB int, and getDimension yields pixels already converted from the
        // unit used in XML.
        this.backgroundColor = a.getColor( 0, this.backgroundColor);

        this.cornerRadius = a.getDimension( 5, this.cornerRadius);
        this.topMargin = a.getDimension( 8, this.topMargin);
        this.sideMargin = a.getDimension( 4, this.sideMargin);
        this.gapBetweenColors = a.getDimension( 3, this.gapBetweenColors);

        this.isSelectable = a.getBoolean( 9, this.isSelectable);

        // Releases the TypedArray back to the system, so it must come after the last read.
        a.recycle();
    }

    /**
     * Determines if the bound color sample is special or not and sets color list
     *
     * @param sample color sample
     * @return the selected color number
     */
    public int bindSample(ColorSample sample){
        // Resets the special-sample state first, so a special sample bound earlier does not carry
        // over to a plain one.
        this.isSpecialSample = false;
        this.sampleTotal = 0;
        // The sample must be non-null, and its harmony must be non-null for this equals call.
        if(sample.getHarmony().equals(HarmonyGenerator.harmonyNames[12])){
            this.isSpecialSample = true;
            this.sampleTotal = sample.getColorCount();
        }
        int count = sample.getColorCount();
        this.colorList.clear();
        this.singleColorName = null;

        Color color;
        // Sample colors are numbered from 1, so color i lands at index i - 1 of colorList.
        for(int i=1; i<=count; i++){
            color = sample.getColor(i);
            colorList.add(color);
        }
        // With selection on, a selection of 0 or past the end moves to the last color: a
        // selectedIndex of 5 with a new 3-color sample becomes 3 and 3 is returned, while 2 stays
        // 2.
        if(isSelectable && count > 0 && (selectedIndex > count || selectedIndex==0)){
            selectedIndex = count;
            invalidate();
            return selectedIndex;
        }
        else if(isSelectable && count==0)
        	selectedIndex=1;	
        // Schedules a redraw; when selection is off, selectedIndex is returned unchanged.
        invalidate();
        return selectedIndex;
    }
    
    /**
     * No method in this view clears the lock; it also lets layout mode 1 draw a special sample as
     * an ambiance.
     */
    public void lockTouch(){
        this.touchLocked = true;
    }

    /**
     * Counts every bound color, including those without a swatch, so it can be larger than the
     * number of columns drawn.
     */
    public int getNumberOfColors(){
        return colorList.size();
    }
    
    /**
     * 1-based, with 0 meaning no selection.
     */
    public int getSelectedColor() {
    	return selectedIndex;
    }
	
	/**
	 * Draw single color as a swatch.
	 * 
	 * @param c canvas to draw on
	 * @param rect bounds for the swatch
	 * @param color color object for drawing color
	 * @param selected tells whether color is selected
	 * @param pressed tells whether color is pressed
	 * @param rightHeaderText optional text drawn at the right side of the header
	 */
	public final void drawColorSwatch( Canvas c, RectF rect, Color color, boolean selected, boolean pressed, String rightHeaderText) {
		
		// define background color and fill rectangle
		if ( color == null)
			return;

        // If no swatch resolves, this method draws nothing at all for the color: no fill, text,
        // marks or icons.
        SwatchColor swatchColor = color.resolveSwatchColor();
        if(swatchColor != null) {

            // apply texture if path is set to asset image
            String filePath = swatchColor.getImagePath();
            // load texture if its name is set
            String textureName = color.getTextureName();
            // The fill is chosen in this order: a swatch image path from the texture assets, then
            // the color's texture name (internal storage or assets), then a wall background picked
            // from the package name, and otherwise a plain RGB fill.
            if (StringUtils.isNotEmpty(filePath)) {
                try {
                    InputStream bitmapIns = getContext().getAssets().open(FilesUtils.getTexturesPath() + filePath);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 1 decodes the image at full resolution.
                    options.inSampleSize=1;
                    Bitmap bitmap = BitmapFactory.decodeStream(bitmapIns, null, options);
                    bitmapIns.close();
                    // REPEAT tiles the image on both axes in canvas coordinates, so even a small
                    // texture covers any swatch rectangle.
                    BitmapShader bmpShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    Paint bmpPaint = new Paint();
                    bmpPaint.setAntiAlias(true);
                    bmpPaint.setShader(bmpShader);
                    c.drawRoundRect(rect, cornerRadius, cornerRadius, bmpPaint);
                }
                catch(Exception e) {
                    String message = "Unable to load textures from assets :" + e;
                }
            }
            else if (StringUtils.isNotEmpty(textureName)) {
                try {
                    InputStream bitmapIns;
                    // Names with this prefix are read from the app's files directory; all other
                    // names are read from the texture folder in the assets.
                    if(textureName.startsWith("imports/textures/")){
                        // load texture file from the internal storage
                        File textureFile = new File(ColorcatchApplication.getAppContext().getFilesDir(), textureName);
                        bitmapIns = new FileInputStream(textureFile);
                    }
                    else {
                        bitmapIns = getContext().getAssets().open(FilesUtils.getTexturesPath() + textureName);
                    }

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 1;

                    Bitmap bitmap = BitmapFactory.decodeStream(bitmapIns, null, options);
                    // The drawable clips the texture to the rounded rect; the DST_OVER filter
                    // below puts the swatch RGB behind the texture, so transparent texture pixels
                    // show the swatch color.
                    RoundedTextureDrawable textureDrawable = new RoundedTextureDrawable(bitmap, rect, cornerRadius);
                    bitmapIns.close();
                    textureDrawable.setColorFilter(android.graphics.Color.rgb(swatchColor.getRed(), swatchColor.getGreen(), swatchColor.getBlue()), PorterDuff.Mode.DST_OVER);
                    // The drawable is rendered into a bitmap, which is drawn with its top-left
                    // corner at the rect's top-left.
                    Bitmap b = BitmapUtils.drawableToBitmap(textureDrawable);
                    c.drawBitmap(b, rect.left, rect.top, null);

                } catch (Exception e) {
                    String message = "Unable to load textures from assets :" + e;
                }
            }
            // load texture from asset based on the color wall of the swatch
            else if(getContext().getPackageName().contains("amefird")){
                try {
                    InputStream bitmapIns;

                    if(swatchColor.getPage().getSwatch().getEntityId() == getContext().getResources().getInteger(R.integer.amefird_csi_colorwall)){
                        bitmapIns = getContext().getAssets().open(FilesUtils.getTexturesPath() + "background_color_csi_full.png");
                    }else{
                        bitmapIns = getContext().getAssets().open(FilesUtils.getTexturesPath() + "background_color_amefird_full.png");
                    }

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize=1;
                    // Density scaling from 160 dpi to the screen dpi enlarges the decoded image;
                    // for example, a 100 px wide image decodes to 200 px on a 320 dpi screen.
                    options.inScaled = true;
                    options.inDensity = 160; // DENSITY_DEFAULT
                    options.inTargetDensity = getResources().getDisplayMetrics().densityDpi;

                    Bitmap bitmap = BitmapFactory.decodeStream(bitmapIns, null, options);
                    RoundedTextureDrawable textureDrawable = new RoundedTextureDrawable(bitmap, rect, cornerRadius);

                    bitmapIns.close();
                    // MULTIPLY tints the background image with the swatch color, unlike the
                    // DST_OVER filter used for named textures.
                    textureDrawable.setColorFilter(android.graphics.Color.rgb(swatchColor.getRed(), swatchColor.getGreen(), swatchColor.getBlue()), PorterDuff.Mode.MULTIPLY);
                    Bitmap b = BitmapUtils.drawableToBitmap(textureDrawable);

                    c.drawBitmap(b, rect.left, rect.top, null);

                } catch (Exception e) {
                    String message = "Unable to load textures from assets :" + e;
                }
            } else {
                // draw the color swatch
                textPaint.setStyle(Paint.Style.FILL);
                // Full alpha, so the plain fill is opaque.
                textPaint.setARGB(255, swatchColor.getRed(), swatchColor.getGreen(), swatchColor.getBlue());
                c.drawRoundRect(rect, cornerRadius, cornerRadius, textPaint);
            }
            // The text color comes from the color itself so it contrasts with the fill; the scale
            // is reset because an earlier swatch may have compressed the text.
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(ColorSampleUtils.getTextColor(color));
            textPaint.setTextScaleX(1); // reset any scale made before!!!

            // write color name if there is space, otherwise color code
            float height = textPaint.getFontMetrics(null);
            String text = swatchColor.getDisplayName();
            // Falls back to the code when the name is wider than the rect minus 14 px (7 px of
            // padding per side); for a 100 px rect, a 90 px name exceeds 86 and is replaced.
            if (textPaint.measureText(text) > rect.width() - 14)
                text = swatchColor.getCode();

            // draw the text for the color swatch
            if (layoutMode == 2) {

                // Only when a name exists: a display name containing a given word switches to the
                // full name, and otherwise " - name" is appended unless the package name contains
                // a given substring; Locale.US keeps lowercasing independent of the device
                // language.
                if (swatchColor.getName() != null && !swatchColor.getName().equals("")) {
                    // keep fancyName representation to code only
                    if (swatchColor.getDisplayName().toLowerCase(Locale.US).contains("corbusier")) {
                        text = swatchColor.getFullName();
                    } else {
                        // for colourcreations only display fancy names:
                        if (!getContext().getPackageName().contains("colourcreations"))
                            text = text + " - " + swatchColor.getName();
                    }

                    // reduce horizontal scaling if the text exceeds the available space
                    if (rect.width() - textPaint.measureText(text) < 24) {
                        textPaint.setTextScaleX((rect.width() - 24) / textPaint.measureText(text));
                    }
                }

                // Drawn 12 px in from the left edge, with the baseline one line height below the
                // top.
                c.drawText(text, rect.left + 12, rect.top + height, textPaint);

                float xCoord = rect.left + 12;
                // The detail columns start on the second line and move right by column width as
                // each one is drawn.
                float yCoord = rect.top + 2 * height;

                // The boolean resources decide which value columns appear; each drawMultilineText
                // call draws one column at xCoord, and xCoord then advances so the next column
                // sits to its right.
                if (getResources().getBoolean(R.bool.show_all_color_values)) {
                    // draw rgb values
                    ColorSampleUtils.drawMultilineText(c, "R: " + swatchColor.getRed() + "\n" +
                            "G: " + swatchColor.getGreen() + "\n" +
                            "B: " + swatchColor.getBlue(), xCoord, yCoord, textPaint);
                    xCoord += valueColumnWidth;

                    if (getResources().getBoolean(R.bool.show_lab_values)) {
                        // draw lab values
                        ColorSampleUtils.drawMultilineText(c, "L: " + String.format(Locale.US, "%.2f", swatchColor.getLabL()) + "\n" +
                                "a: " + String.format(Locale.US, "%.2f", swatchColor.getLabA()) + "\n" +
                                "b: " + String.format(Locale.US, "%.2f", swatchColor.getLabB()), xCoord, yCoord, textPaint);
                        xCoord += labColumnWidth;
                    }

                    // A cyan value of -10 means there are no CMYK values, and the column is
                    // skipped.
                    if (swatchColor.getCyan() != -10) {

                        // draw cmyk values
                        ColorSampleUtils.drawMultilineText(c, "C: " + swatchColor.getCyan() + "\n" +
                                "M: " + swatchColor.getMagenta() + "\n" +
                                "Y: " + swatchColor.getYellow() + "\n" +
                                "K: " + swatchColor.getBlack(), xCoord, yCoord, textPaint);
                        xCoord += valueColumnWidth;
                    }
                }

                // The LRV value from getTint appears only when it is nonzero and the resource
                // allows it; yCoord then moves down one line so the page number sits below it.
                if (swatchColor.getTint() != 0 && getResources().getBoolean(R.bool.show_lrv_values)) {
                    c.drawText(getContext().getString(R.string.colorselect_lrv) + ": " + swatchColor.getTint(), xCoord, yCoord, textPaint);
                    yCoord += height;
                }

                // draw the main color's page number if assigned
                if (swatchColor.getPage().getPosition() != null)
                    c.drawText(getContext().getString(R.string.colorselect_page) + swatchColor.getPage().getPosition(), xCoord, yCoord, textPaint);

            } else {
                // draw the text centered if there is room, otherwise scale or cut it
                if (rect.width() - textPaint.measureText(text) > 14) {

                    // The full name replaces the text only if it also fits within the 14 px
                    // padding.
                    if (swatchColor.getDisplayName().toLowerCase(Locale.US).contains("corbusier") &&
                            rect.width() - textPaint.measureText(swatchColor.getFullName()) > 14)
                        text = swatchColor.getFullName();
                    // Centered: x = left + (width - textWidth) / 2, so 60 px of text in a 100 px
                    // rect starts at left + 20.
                    c.drawText(text, rect.left + (rect.width() - textPaint.measureText(text)) / 2f, rect.top + height, textPaint);
                } else
                    if ((rect.width() - 14) / textPaint.measureText(text) > 0.7) {
                        textPaint.setTextScaleX((rect.width() - 14) / textPaint.measureText(text));
                        c.drawText(text, rect.left + 7, rect.top + height, textPaint);
                    } else {
                        // first 12 characters (if available)
                        String secondLine = text.substring(0, text.length() < 12 ? text.length() : 12);

                        textPaint.setTextScaleX((rect.width() - 14) / textPaint.measureText(secondLine));
                        c.drawText(secondLine, rect.left + 7, rect.top + height, textPaint);
                    }

            }

            if (rightHeaderText != null && !rightHeaderText.equals("")) {
                // Right-aligned with 12 px of padding, on the same baseline as the name.
                c.drawText(rightHeaderText, rect.right - 12 - textPaint.measureText(rightHeaderText), rect.top + height, textPaint);
            }

            // draw overlay and border if color is selected
            if (pressed) {
                // draw shadow
                textPaint.setARGB(100, 0, 0, 0);
                // Black at alpha 100 of 255 darkens the pressed swatch without hiding it.
                c.drawRoundRect(rect, cornerRadius, cornerRadius, textPaint);
            }

            // The border leaves textPaint in STROKE style, which is why every later fill sets FILL
            // again first.
            if (selected) {
                // draw border
                textPaint.setARGB(255, 0, 0, 0);
                textPaint.setStyle(Paint.Style.STROKE);
                textPaint.setStrokeWidth(strokeWidth);
                c.drawRoundRect(rect, cornerRadius, cornerRadius, textPaint);
            }

            // draw paint icon if view is configured to show it, variant depends on bleach value
            if (showPaintIcon) {
                // A bleach value above 35 picks the on-white icon. With the default sizes, the
                // icon spans from 22dp to 2dp left of the right edge (20dp wide) and from 22dp to
                // 3dp above the bottom edge (19dp tall).
                if (color.getBleachValue() > 35) {
                    // draw paintbrush on white
                    scratchRect.set(rect.right - markerSize, rect.bottom - markerSize, rect.right - strokeWidth, rect.bottom - markerBottomInset);
                    c.drawBitmap(brushIconOnWhite, brushSrcRect, scratchRect, textPaint);
                } else {
                    // draw paintbrush on black
                    scratchRect.set(rect.right - markerSize, rect.bottom - markerSize, rect.right - strokeWidth, rect.bottom - markerBottomInset);
                    c.drawBitmap(brushIconOnBlack, brushSrcRect, scratchRect, textPaint);
                }
            }

            if (showBrandIcon) {
                if (color.getBleachValue() > 35) {
                    // With the default sizes, the brand icon spans from 45dp to 25dp left of the
                    // right edge (20dp wide) and from 21dp to 4dp above the bottom edge (17dp
                    // tall).
                    scratchRect.set(rect.right - sideIconLeftGap, rect.bottom - sideIconBottomGap, rect.right - sideIconRightGap, rect.bottom - bottomInset);
                    c.drawBitmap(brandIconOnWhite, brandSrcRect, scratchRect, textPaint);
                } else {
                    scratchRect.set(rect.right - sideIconLeftGap, rect.bottom - sideIconBottomGap, rect.right - sideIconRightGap, rect.bottom - bottomInset);
                    c.drawBitmap(brandIconOnBlack, brandSrcRect, scratchRect, textPaint);
                }
            }
        }
	}
   
    @Override
    public void onDraw(Canvas canvas) {
        // draw background
        canvas.drawColor(backgroundColor);

        // Applied on every frame, because the helper drawing calls share this Paint.
        textPaint.setTextSize(textSize);
		
		// Colors without a swatch are dropped here, so column and row numbers count only the
		// remaining colors; sampleSwatches can be shorter still if a swatch does not resolve.
		sampleColors.clear();
        sampleSwatches.clear();
        for (Color color : colorList) {
            if(!color.isNullSwatchColor()) {
                sampleColors.add(color);
                SwatchColor swatchColor = color.resolveSwatchColor();
                if(swatchColor != null)
                    sampleSwatches.add(swatchColor);
            }
        }

        int sampleCount = sampleColors.size();
		
		// Any other mode is rewritten to 1 and stays 1 for later draws.
		if(layoutMode != 1 && layoutMode != 2)
			layoutMode = 1;
		
		// for common color sample view
		if(layoutMode == 1){
			// A locked special sample draws one ambiance over the whole view, inset by the
			// margins.
			if( sampleTotal > 0 && this.touchLocked){
				drawRect.set(this.sideMargin, this.topMargin, this.viewWidth - this.sideMargin, this.viewHeight - this.topMargin);
				if(!sampleSwatches.isEmpty()){
					ColorSampleUtils.drawAmbiance(canvas, sampleSwatches, drawRect, this.sideMargin, this.topMargin, sampleTotal);
				}
			} else if (sampleCount > 0){
				
				float width = 0;
				// width = (viewWidth - (2 * sideMargin + (n - 1) * gap)) / n; a 400 px view with a
				// side margin of 8, a gap of 4 and 3 colors gives (400 - 24) / 3 ≈ 125.3 px.
				width = (viewWidth - 	( 2 * sideMargin + (sampleCount - 1)*gapBetweenColors ) ) / sampleCount ;
				
				float xCoord = 0;
				String headerText;

				for (int i=0; i<sampleCount; i++) {
					
					String message = "Drawing color " + i;
					
					// Column i starts at sideMargin + i * (width + gap).
					xCoord =  sideMargin + i*width + i*gapBetweenColors;				
					headerText = null;

					// show color name or code as header text
					if(sampleCount == 1 && i == 0)
						headerText = singleColorName;

					drawRect.set(xCoord, this.topMargin, xCoord + width, this.viewHeight - this.topMargin);

					// The brand icon appears only on the selected column while the Bluetooth
					// helper reports availability and the app is scanning; this field is rewritten
					// for each column, so an XML value does not last here.
					if ( BluetoothHelper.isAvailable() && ColorcatchApplication.getInstance().isBluetoothScanning && i == getSelectedColor() - 1)
						showBrandIcon = true;
					else
						showBrandIcon = false;

					// The 1-based selection and press numbers are compared with i + 1.
					drawColorSwatch(canvas, drawRect, sampleColors.get(i), i+1 == selectedIndex, i+1 == pressedIndex, headerText );
				}
			} else {
				// just draw a black rounded rectangle
				float thickness = 2;
				// With no drawable colors, only a black 2 px outline is drawn, filling the width
				// between the side margins.
				float width = viewWidth - 2 * sideMargin;
				
				textPaint.setARGB(255, 0, 0, 0);
				textPaint.setStyle(Paint.Style.STROKE);
				textPaint.setStrokeWidth(thickness); 
				
				drawRect.set(this.sideMargin, this.topMargin, this.sideMargin + width, this.viewHeight - this.topMargin);
			    canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, textPaint);
			    
			}
			
		}else if(layoutMode == 2){
			// Mode 2 stacks rows using the same formula with heights; with no colors, the loop
			// body never runs.
			if(!isSpecialSample){
				float yCoord = 0;
				float height = (viewHeight - 	( 2 * topMargin + (sampleCount - 1)*gapBetweenColors ) ) / sampleCount ;
				
				String headerText;
				for (int i=0; i<sampleCount; i++) {
					yCoord = topMargin + i*height + i*gapBetweenColors;				
					headerText = null;
					if(sampleCount == 1 && i == 0)
						headerText = singleColorName;
					
					drawRect.set(sideMargin, yCoord, viewWidth - sideMargin, yCoord + height);
					drawColorSwatch(canvas, drawRect, sampleColors.get(i), i+1 == selectedIndex, i+1 == pressedIndex, headerText);
				}
			}else{
				// In portrait, the ambiance fills the top 2/5 of the view and the labels go below
				// it; the margins set here remain in the fields afterwards.
				if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					topMargin = DisplayUtils.dpToPx(10);
					if(getResources().getBoolean(R.bool.is_tablet)) {
						topMargin = DisplayUtils.dpToPx(30);
					}
					if (getResources().getDisplayMetrics().densityDpi <= 120) {
						topMargin = DisplayUtils.dpToPx(6);
					}

					// width ambiance + longest text + compensation
					float longestTextLength = 0;

					// The side margin is one eighth of the width, set in pixels.
					sideMargin = viewWidth/8;
					float boxesHeight = viewHeight * 2 / 5;
					// Five label rows share what is left after 8 margins and the ambiance box: for
					// a 1000 px height and a 10 px margin, the box is 400 px and each row is (1000
					// - 480) / 5 = 104 px.
					float height = (viewHeight - ( 8 * topMargin + boxesHeight ) ) / 5 ;
					float yCoord = 0;
					
					// The ambiance box's bottom edge is boxesHeight minus topMargin.
					drawRect.set(sideMargin, topMargin, viewWidth - sideMargin, boxesHeight - topMargin);
					if(!sampleSwatches.isEmpty()){
						ColorSampleUtils.drawAmbiance(canvas, sampleSwatches, drawRect, sideMargin, topMargin, sampleTotal);
					}
					
					// set coordinates to put names and codes below the ambiance
					yCoord = 2 * topMargin + boxesHeight;

                    SwatchColor tmpColor;
					// longestTextLength holds a right-edge coordinate: sideMargin plus the widest
					// code plus 20 px.
					for (int i=0; i<sampleCount; i++) {
                        tmpColor = sampleColors.get(i).resolveSwatchColor();
						if(tmpColor != null){
							String code = tmpColor.getCode();
							float tempTextLength = sideMargin + textPaint.measureText(code) + 20;
							if(tempTextLength > longestTextLength)
								longestTextLength = tempTextLength;
						}
					}
					
					// With more than 3 colors and an ambiance wider than it is tall, the label
					// edge moves right by half the difference between width and height.
					if(sampleTotal > 3 && drawRect.right - drawRect.left > drawRect.bottom - drawRect.top)
						longestTextLength +=  ((drawRect.right - drawRect.left) - (drawRect.bottom - drawRect.top))/2;
					
					for (int i=0; i<sampleCount; i++) {
						
						// Each label spans from sideMargin to longestTextLength and moves down by
						// the row height plus one margin.
						drawRect.set(sideMargin, yCoord, longestTextLength, yCoord + height);
						tmpColor = sampleColors.get(i).resolveSwatchColor();
						// Overwritten for each label, so it ends up holding the code of the last
						// one.
						if(tmpColor != null)
							singleColorName = tmpColor.getCode();
                        ColorSampleUtils.drawColorLabel(canvas, drawRect, sampleColors.get(i), textPaint, sampleTotal, false);
						yCoord = yCoord + height + topMargin;
					}
				}else{
					
					// In landscape, the top margin is a tenth of the height and 5 rows share what
					// is left after 7 margins: a 600 px height gives a 60 px margin and rows of
					// (600 - 420) / 5 = 36 px.
					topMargin = viewHeight / 10;
					float height = (viewHeight - ( 7 * topMargin) ) / 5 ;
					
					sideMargin = viewWidth/12;
					// The ambiance takes the left 3/5 of the width, inset by the margins.
					drawRect.set(sideMargin, topMargin, viewWidth * 3 / 5 , viewHeight - topMargin);
					if(!sampleSwatches.isEmpty()){
						ColorSampleUtils.drawAmbiance(canvas, sampleSwatches, drawRect, sideMargin, topMargin, sampleTotal);
					}
					// set coordinates to put names and codes beside the ambiance
					float yCoord = topMargin;
					float longestTextLength = 0;
					// The labels start one side margin to the right of the ambiance.
					float xCoord = viewWidth * 3 / 5 + sideMargin;

					SwatchColor tmpColor;
					for (int i=0; i<sampleCount; i++) {
                        tmpColor = sampleColors.get(i).resolveSwatchColor();
                        if(tmpColor != null){
							String code = tmpColor.getCode();
							// Measures each code plus 20 px of padding; the stored value adds
							// xCoord, which makes it the right-edge coordinate of the label
							// column.
							float tmpLongestTextLength = textPaint.measureText(code) + 20;
							if(tmpLongestTextLength > longestTextLength)
								longestTextLength = tmpLongestTextLength + xCoord;
						}
					}
					
					for (int i=0; i<sampleCount; i++) {
						
						// Label rect from xCoord to the right edge computed above, one row tall.
						drawRect.set(xCoord, yCoord, longestTextLength, yCoord + height);
						
						String s = "Rect position --- rect.left = " + drawRect.left + " -- rect.top = " + drawRect.top + " -- rect.right = " + drawRect.right + " -- rect.bottom = " + drawRect.bottom;
						
						tmpColor = sampleColors.get(i).resolveSwatchColor();
						if(tmpColor != null)
							singleColorName = tmpColor.getCode();
                        ColorSampleUtils.drawColorLabel(canvas, drawRect, sampleColors.get(i), textPaint, sampleTotal, false);
						yCoord = yCoord + height + topMargin;
					}
					
				}
			}
		}
    }

    @Override
    public void onSizeChanged(int w, int h, int wOld, int hOld) {

        // Stored before calling super; onDraw and onTouchEvent read these sizes later.
        this.viewHeight = h;
        this.viewWidth = w;
        super.onSizeChanged( w, h, wOld, hOld);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

    	// A locked view does not consume the event, so it goes to other handlers.
    	if (touchLocked) 
    		return false;
    	
        final int action = event.getAction();
        
        // Touches do nothing unless selection is on and at least one color is bound.
        if (!isSelectable || colorList.size() <= 0)
        	return false;
        
        int showWidth = getWidth();
        // Same column-width formula as layout mode 1, but using getWidth() and the sampleColors
        // list from the last draw.
        float showColumnWidth = (showWidth-(2*sideMargin+(sampleColors.size()-1)*gapBetweenColors))/sampleColors.size();

        // catch screenX using float because of offset for getX, then round up
        int whichColor = (int) Math.ceil(event.getX() / (showColumnWidth + gapBetweenColors));

        String colorText = "ColorNumber: " + whichColor;
        
        switch (action) {
            case MotionEvent.ACTION_DOWN:
				// A press only shades the column; the selection changes on release.
				pressedIndex = whichColor;
				invalidate();
            	break;
            case MotionEvent.ACTION_UP:
				// Release clears the press shading, selects the column under the finger and
				// notifies the listener; moves and other actions leave both indexes as they are.
				pressedIndex = 0;
				selectedIndex = whichColor;
				
            	// notify listener for further processing
				if (selectionListener != null)
					selectionListener.onSwatchSelected(whichColor);
            	
				invalidate();
            	break;
        	default: 
        		break;
        }
        // Returning true consumes ACTION_DOWN, which is needed for the later ACTION_UP to reach
        // this view.
        return true;
    }

    /**
	 * Sets the listener that is notified when a color is selected by touch.
	 * 
	 * @param listener selection listener
	 */
	public void setOnColorSampleViewListener( OnSwatchSelectListener listener) {
		// Replaces any earlier listener; passing null stops notifications.
		this.selectionListener = listener;
	}

}
