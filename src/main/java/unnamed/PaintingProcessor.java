/*
 * Keeps a photo's paint state as a per-pixel mask and renders the image from it: the mask's red
 * channel is 255 where nothing is painted, otherwise ten times an action index plus a color slot 1
 * to 5, and adding 5 to a value hides it as undone. Spread fills (beginPaint, startSelection,
 * spreadFill, fillNeighbor, setLevel) and brush strokes (paintStroke, drawLine) write mask values
 * and call updatePixel, which redraws that one pixel in renderPixels from the original, gray and
 * texture buffers. undo, redo, discardRedoActions and compactActions move values between the
 * visible and hidden ranges and keep actionCounter in step with the photo's action list, which
 * holds at most 15 actions. State is shared through the application singleton's currentPhoto and
 * paintingProcessor, so a processor must be built after currentPhoto has its bitmap and mask, and
 * release or save end its use.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Photo;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Applies paint strokes, spread fills and undo/redo steps to the working photo's mask and
 * rendered pixels.
 */

public class PaintingProcessor {
    /**
     * Every pixel the current spread fill has marked, each stored with the spread pass that filled
     * it; setLevel walks this record to show or clear pixels when the visible level moves.
     */
    public PixelQueue fillQueue;
    /**
     * Pixels that touched a free neighbor too far from the seed color; each spread pass retries
     * them with a higher tolerance and then drops them.
     */
    public PixelQueue borderQueue;
    /**
     * Work list of the breadth-first fill that spreadFill drains after each border node is pushed.
     */
    public PixelQueue frontierQueue;
    /**
     * Number of spread passes run so far for the current fill; each pass raises the color
     * tolerance.
     */
    public int spreadLevel;
    /**
     * Spread level the user currently sees; startSelection sets it to 55 and setLevel moves it.
     */
    public int level;
    /**
     * Largest RGB distance from the seed color that a pixel may have and still be filled,
     * recomputed at the start of each pass from spreadLevel.
     */
    public int tolerance;

    /**
     * End point of the last stroke segment; a segment starting anywhere else begins a new action.
     * It starts far outside the image so a first segment starting on the image opens one.
     */
    public Point lastPoint;
    /**
     * When true, strokes erase instead of painting, and beginPaint refuses to start a fill.
     */
    public boolean selectMode;
    /**
     * Mask value the current fill writes: action index times ten plus the color slot.
     */
    public int selectedMask;
    /**
     * Ten times the action index of the stroke in progress; every segment of that stroke adds the
     * selected color slot to it.
     */
    public int actionBase;

    /**
     * Set to {@code true} after an undo, while the undone action can still be redone.
     */
    public boolean redoAvailable;
    /**
     * Set to stop spread loops early; startSelection, spreadFill and the raising branch of
     * setLevel check it.
     */
    public boolean cancelled;
    /**
     * Texture pixels keyed by color position, filled by reloadTextures and read by updatePixel
     * through textureOf.
     */
    public SparseArray<IntBuffer> textureCache;
    /**
     * Width and height of each cached texture, keyed like textureCache; updatePixel skips the
     * texture when no size is stored.
     */
    private final SparseArray<Point> textureSizes = new SparseArray<>();


    /**
     * Color slots of the photo's current color sample; updatePixel indexes it by slot minus one.
     */
    public List<com.renrito.colorcatch.datamodel.Color> colors;
    /**
     * Packed gray colors built by grayRgb, keyed by gray value.
     */
    public SparseIntArray colorCache;

    /**
     * Mask per pixel; only the red channel is read back, so values are written as equal-channel
     * grays.
     */
    public IntBuffer maskPixels;
    /**
     * Luma of the original image per pixel, stored as equal-channel gray and read through its red
     * channel to shade paint.
     */
    public IntBuffer grayPixels;
    /**
     * Unpainted image pixels, shown wherever the mask is 255 or a pixel's color cannot be drawn.
     */
    public IntBuffer originalPixels;
    /**
     * Output image; updatePixel writes one pixel at a time, and flushPixels copies the whole
     * buffer into the working bitmap.
     */
    public IntBuffer renderPixels;

    /**
     * Number of undone actions that can still be redone.
     */
    public int pendingRedos;
    /**
     * Number of actions currently applied, which is also the list index and mask tens digit the
     * next action takes; compaction keeps it at 15 or below.
     */
    public int actionCounter;

    /**
     * width times height, fixed at construction; all pixel buffers and fill queues are sized by
     * it.
     */
    public final int pixelCount;

    /**
     * Reused entries: spreadFill tests neighbors in scratchEntry and keeps the queue head in
     * scratchEntry2, startSelection reads border nodes into scratchEntry3, so the fill loops
     * allocate no entry per pixel.
     */
    public PixelEntry scratchEntry;
    public PixelEntry scratchEntry2;
    public PixelEntry scratchEntry3;

    /**
     * Size of the decoded photo bitmap; a pixel's buffer position is y times width plus x.
     */
    public int width;
    public int height;
    /**
     * Size of the last texture reloadTextures loaded; per-color sizes are kept in textureSizes.
     */
    public int textureWidth;
    public int textureHeight;

    /**
     * Builds the pixel buffers from the current photo's image and mask.
     */

    @SuppressWarnings("InstanceVariableMayNotBeInitialized")
    public PaintingProcessor() {

        ColorcatchApplication ca = ColorcatchApplication.getInstance();

        height = ca.currentPhoto.bitmap.getHeight();
        width = ca.currentPhoto.bitmap.getWidth();

        if (ca.currentPhoto != null && ca.currentPhoto.bitmap != null) {
            Logger.logAndReport(Log.INFO, "PaintingProcessor", "ImageSize in PaintingProcessor constructor : " + width + "x" + height, true);
        } else {
            Logger.logAndReport(Log.WARN, "PaintingProcessor",
                    "colorcatchApp.workingPhoto or colorcatchApp.workingPhoto.image is null", true);
        }
        pixelCount = width * height;
        // The thumbnail is created at full image size and acts as the working bitmap that
        // flushPixels copies renderPixels into.
        ca.currentPhoto.thumbnail = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);

        originalPixels = IntBuffer.allocate(pixelCount);
        grayPixels = IntBuffer.allocate(pixelCount);
        maskPixels = IntBuffer.allocate(pixelCount);
        renderPixels = IntBuffer.allocate(pixelCount);

        // renderPixels starts as a plain copy of the original; it reflects the mask only after
        // updatePixel or refreshAll has run.
        ca.currentPhoto.bitmap.copyPixelsToBuffer(originalPixels);
        ca.currentPhoto.bitmap.copyPixelsToBuffer(renderPixels);
        // toGrayscale overwrites the buffer it is given, which is why grayPixels has its own
        // allocation.
        grayPixels = toGrayscale(ca.currentPhoto.bitmap,grayPixels);

        ca.currentPhoto.maskBitmap.copyPixelsToBuffer(maskPixels);

        textureCache = new SparseArray<>();
        // A fresh processor has no redos and counts the values 1 to 5 of a saved mask as one
        // applied action, so one undo can hide them.
        pendingRedos = 0;
        actionCounter = 1;

        selectMode = false;
        cancelled = false;
        lastPoint = new Point(-1000, -1000);
        redoAvailable = false;
        scratchEntry = new PixelEntry();
        scratchEntry2 = new PixelEntry();
        scratchEntry3 = new PixelEntry();
        // updatePixel reads colors, so this must run before any pixel is rendered.
        loadColors();

    }

    /**
     * Convert an ARGB bitmap into grayscale values.
     * <p/>
     * gray = 0.299 * red + 0.587 * green + 0.114 * blue
     * <p/>
     * Note that we store R channel for grayscale images.
     *
     * @return A grayscale pixel buffer.
     */
    public static IntBuffer toGrayscale(Bitmap bitmap, IntBuffer output) {
        IntBuffer pixels = output;
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int count = width * height;
        int pixel;
        bitmap.copyPixelsToBuffer(pixels);
        pixels.rewind();
        int position;
        // The bitmap is first copied into output, then each pixel is replaced in place by its
        // weighted gray; pure red (255, 0, 0), for example, gives 76.
        for (int i = 0; i < count; i++) {
            pixel = pixels.get(i);
            position = (int)(Color.red(pixel) * 0.299 +
                    Color.green(pixel) * 0.587 +
                    Color.blue(pixel) * 0.114);
            pixels.put(i, Color.rgb(position, position, position));
        }
        return pixels;
    }

    /**
     * Loads the photo's image and mask, renders it once to save its thumbnail and then frees
     * the processor again.
     * @param photo The photo to load.
     */
    public static void loadPhoto(Photo photo)
    {
        ColorcatchApplication ca = ColorcatchApplication.getInstance();
        Context context = ColorcatchApplication.getAppContext();

        ca.currentPhoto = photo;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inScaled = true;
        // Decodes at a quarter of the stored width and height, so the processor works on one
        // sixteenth of the pixels; the mask is decoded with the same options so both sizes match.
        options.inSampleSize = 4;
        options.inMutable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap imageBitmap = BitmapFactory.decodeFile(context.getFilesDir().getAbsolutePath()
                + "/" + ca.currentPhoto.getImageUrl() + ".png",options);
        // A mutable copy becomes the photo's bitmap; the decoded bitmap itself is recycled at the
        // end of this method.
        ca.currentPhoto.bitmap = imageBitmap.copy(imageBitmap.getConfig(), true);

        Bitmap maskBitmap = BitmapFactory.decodeFile(context.getFilesDir().getAbsolutePath()
                + File.separator + ca.currentPhoto.getImageUrl() + "_mask.png",options);
        if(maskBitmap!=null) {
            ca.currentPhoto.maskBitmap = maskBitmap.copy(maskBitmap.getConfig(),true);
        } else {
            // Without a saved mask file a new mask is created at the image size.
            ca.currentPhoto.maskBitmap = BitmapUtils.createMaskBitmap(ca.currentPhoto.bitmap.getWidth(),ca.currentPhoto.bitmap.getHeight());
        }


        // Assigned before reloadTextures runs, because that method works on ca.paintingProcessor
        // rather than on a parameter.
        ca.paintingProcessor = new PaintingProcessor();

        if(ca.appInstaller.isUpToDate()) {
            PaintingProcessor.reloadTextures();
        }



        // The working color returns to slot 1, then colors are reloaded and every pixel is
        // rendered from the mask.
        ca.workingColorPos = 1;
        ca.paintingProcessor.loadColors();
        ca.paintingProcessor.refreshAll();

        ca.paintingProcessor.renderPixels.rewind();

        // The rendered pixels go into a new bitmap of processor size, which is reduced to a
        // thumbnail and saved as the photo's _thumb.png file.
        Bitmap image = Bitmap.createBitmap(ca.paintingProcessor.width,ca.paintingProcessor.height, ca.currentPhoto.bitmap.getConfig());

        image.copyPixelsFromBuffer(ca.paintingProcessor.renderPixels);
        Bitmap thumnailBitmap = BitmapUtils.createThumbnail(image);
        FilesUtils.saveBitmapWithThumb(thumnailBitmap,ca.currentPhoto.getImageUrl() + "_thumb.png",false);

        // Clean up
        BitmapUtils.recycle(imageBitmap,maskBitmap,thumnailBitmap);

        // This processor only serves to build the thumbnail: release drops its buffers, and save
        // recycles the photo bitmaps, cancels any fill and releases the queues.
        ca.paintingProcessor.release();
        ca.paintingProcessor.save();


    }

    /**
     * Rebuilds the texture cache of ca.paintingProcessor from its colors, so colors must be loaded
     * first. A color with neither a swatch image nor a texture name, or whose file fails to load,
     * gets no entry, and updatePixel then draws it as flat swatch color.
     */
    public static void reloadTextures(){
        Logger.log(Log.DEBUG, "PaintingProcessor", "We reload textures bitmaps");
        ColorcatchApplication ca = ColorcatchApplication.getInstance();
        ca.paintingProcessor.textureCache.clear();
        ca.paintingProcessor.textureSizes.clear();

        for (com.renrito.colorcatch.datamodel.Color c : ca.paintingProcessor.colors){
            Logger.log(Log.DEBUG, "PaintingProcessor", "Load texture for color " + c.getPosition());
            SwatchColor swatch = c.resolveSwatchColor();
            String swatchColorTextureUrl = null;

            if(swatch!=null){
                swatchColorTextureUrl = swatch.getImagePath();
                Logger.log(Log.DEBUG, "PaintingProcessor", "swatchColorTextureUrl " + swatchColorTextureUrl );
            }
            String colorTextureUrl  = c.getTextureName();
            Logger.log(Log.DEBUG, "PaintingProcessor", "colorTextureUrl " + colorTextureUrl);
            Bitmap source = null;
            final int pos  = c.getPosition();

            if(StringUtils.isNotEmpty(swatchColorTextureUrl)
                    || StringUtils.isNotEmpty(colorTextureUrl)){
                String textureURL;

                // The swatch texture takes precedence over the color's own texture
                if(StringUtils.isNotEmpty(swatchColorTextureUrl)){
                    textureURL = swatchColorTextureUrl;
                    c.setTexture(null);
                } else {
                    textureURL = colorTextureUrl;
                }

                // Paths under imports/textures/ are used as they are; any other name is resolved
                // inside the textures folder.
                if(textureURL!=null && textureURL.startsWith("imports/textures/")){
                    source = BitmapUtils.loadBitmap(textureURL, null);
                } else {
                    source = BitmapUtils.loadBitmap(FilesUtils.getTexturesPath() + textureURL, null);
                }



                if(source!=null){
                    // The processor fields keep the size of the last texture loaded; each
                    // color's own size is stored alongside its cached buffer.
                    ca.paintingProcessor.textureWidth = source.getWidth();
                    ca.paintingProcessor.textureHeight = source.getHeight();
                    IntBuffer buffer = IntBuffer.allocate(ca.paintingProcessor.textureWidth * ca.paintingProcessor.textureHeight);
                    source.copyPixelsToBuffer(buffer);
                    ca.paintingProcessor.textureCache.append(pos, buffer);
                    ca.paintingProcessor.textureSizes.put(pos, new Point(source.getWidth(), source.getHeight()));
                    BitmapUtils.recycle(source);
                }
            }

        }
    }

    /**
     * Erases, as one erase action, every non-white mask pixel whose color slot is p, with values
     * that are multiples of 5 counting as slot 5; old values are recorded so undo can restore
     * them. With p 3, for example, the values 13, 23 and 28 are all cleared.
     */
    public void paintModulus(int p){
        // Starting a new action drops anything that could still be redone, as beginPaint and
        // paintStroke also do.
        if (pendingRedos > 0) {
            discardRedoActions();
            pendingRedos = 0;
        }
        redoAvailable = false;
        // Below 15 actions the counter grows; at 15 the two oldest actions are merged and the
        // counter stays.
        if (actionCounter < 15) {
            actionCounter++;
        } else {
            compactActions();
        }
        PaintAction pa = new PaintAction(1);

        for (int i = 0; i < pixelCount; i++) {
            int v1 = Color.red(maskPixels.get(i));

            if (v1 != 255){
                int currentP = v1 %5;
                if (currentP == 0){
                    currentP = 5;
                }
                if (p == currentP){
                    maskPixels.put(i, WHITE);
                    pa.pixels.add(new PixelEntry(i, v1));
                    updatePixel(i);
                }
            }
        }
        ColorcatchApplication ca = ColorcatchApplication.getInstance();
        ca.currentPhoto.actions.add(pa);


    }

    /**
     * Writes the photo image, a normalized mask and a new thumbnail, then stamps the photo and its
     * project with one modification date. Nothing is written without a bitmap or an image name.
     * The bitmaps are recycled at the end, so the photo must be loaded again before further
     * painting.
     */
    public void savePhoto(Photo p) {
        ColorcatchApplication ca = ColorcatchApplication.getInstance();

        if(p!=null && p.bitmap!=null) {

            String mImageUrl = p.getImageUrl();
            if(StringUtils.isEmpty(mImageUrl))
            {
                return;
            }

            // The thumbnail written below is the rendered working bitmap: bring it up to date
            flushPixels();

            // Save the current bitmap to device
            FilesUtils.saveBitmapWithThumb(p.bitmap, mImageUrl + ".png", false);

            // resetMask reduces the mask to plain color slots 1 to 5 and clears hidden pixels and
            // the action history, so the saved mask carries no undo state.
            ca.paintingProcessor.resetMask(false);

            maskPixels.rewind();
            // A missing or recycled mask bitmap is recreated at the thumbnail's size, which equals
            // the processor's buffer size.
            if(p.maskBitmap==null || p.maskBitmap.isRecycled()) {
                p.maskBitmap = BitmapUtils.createMaskBitmap(p.thumbnail.getWidth(),p.thumbnail.getHeight());
            }

            p.maskBitmap.copyPixelsFromBuffer(maskPixels);

            String maskPath = mImageUrl + "_mask.png";
            String messageMask = "Saving mask file to : " + maskPath;

            FilesUtils.saveBitmapWithThumb(p.maskBitmap, maskPath, false);

            // update thumb
            String thumbPath = mImageUrl + "_thumb.png";
            String message = "Saving _thumb file to : " + thumbPath;

            // p.thumbnail is replaced by the result BitmapUtils.createThumbnail builds from the
            // rendered bitmap, and that result is what gets saved.
            p.thumbnail = BitmapUtils.createThumbnail(p.thumbnail);
            FilesUtils.saveBitmapWithThumb(p.thumbnail, thumbPath,false);

            //Remove from Picasso cache
            try {
                // The thumbnail file keeps its name, so Picasso's cached copy is invalidated for
                // image views to load the new one; a failure here is only logged.
                File file = new File(ColorcatchApplication.getAppContext().getFilesDir(), thumbPath);
                Picasso.get().invalidate(file);
            } catch (Exception e){
                Logger.logException(Log.ERROR, "PaintingProcessor", "Unable to freed Picasso cache", e);
            }

            BitmapUtils.recycle(p.bitmap,p.maskBitmap,p.thumbnail);

            // One timestamp is stored on both the photo and its project.
            Date now = new Date();
            p.setModificationDate(now);


            p.save(ColorcatchApplication.getInstance().daoSession);

            p.getProject().setModificationDate(now);

            p.getProject().update();
            p.getProject().save();
        }

    }

    /**
     * Set the progress of spread fill.
     * @param p The target spread level.
     */
    public void setLevel(int p) {
        String message = "Set Level at " + p;

        PixelEntry removeE = new PixelEntry();
        // Raising the level first shows again the filled pixels recorded at or below p, which an
        // earlier lowering cleared, then runs further spread passes until spreadLevel reaches p.
        if(level < p)
        {
            for(int i = 0; i<fillQueue.count; i++)
            {
                fillQueue.read(i,removeE);
                if(removeE.level<=p)
                {
                    maskPixels.put(removeE.position, grayRgb(selectedMask));
                    updatePixel(removeE.position);
                }
            }
            fillQueue.read(0, removeE);
            frontierQueue.reset(width * height);
            while (spreadLevel < p && !cancelled) {
                ++spreadLevel;
                // Tolerance is spreadLevel minus 20, held between 3 and 255: passes 1 to 23 use 3,
                // pass 40 uses 20.
                tolerance = Math.max(3, Math.min(spreadLevel - 20, 255));
                int bqS = borderQueue.count;
                for (int i = 0; i < bqS; i++) {
                    borderQueue.read(i, removeE);
                    frontierQueue.add(removeE.position, spreadLevel, true);
                    spreadFill();
                }
                // Border nodes handled in this pass are dropped; those spreadFill added during it
                // stay for the next pass.
                borderQueue.removeFirst(bqS);

            }
        }
        else if(level>p){
            // Lowering clears every filled pixel recorded at level p or above, so with p 40 the
            // pixels filled in passes 40 to 55 turn white. Their entries stay in fillQueue, so
            // raising the level can show them again.
            for(int i = 0; i<fillQueue.count; i++)
            {
                fillQueue.read(i,removeE);
                if(removeE.level>=p)
                {
                    maskPixels.put(removeE.position, WHITE);
                    updatePixel(removeE.position);
                }
            }
        }
        level = p;

    }
    /**
     * Frees an action slot once 15 actions exist by merging the two oldest: mask values from 11 to
     * 254 drop by 10, so value 23 becomes 13, while values 1 to 10 keep the action 0 range they
     * already had. actionCounter is left unchanged; callers then use index counter minus one for
     * the new action.
     */
    public final void compactActions(){
        for (int i = 0; i < pixelCount; i++) {
            int maskColor = Color.red(maskPixels.get(i));
            int newMaskColor = maskColor - 10;

            if (10 < maskColor && maskColor < 255) {
                maskPixels.put(i, grayRgb(newMaskColor));
            }
        }
        ColorcatchApplication ca = ColorcatchApplication.getInstance();
        String messageLog = "Swap and merge: actions count: " + ca.currentPhoto.actions.size();

        // Removing the first entry shifts every later action down one index, matching the lowered
        // mask values.
        ca.currentPhoto.actions.remove(0);

        final int actionSize = ca.currentPhoto.actions.size();
        String messageLogSwab = "Number of actions = "+actionSize;


        for (int i = 0; i < actionSize; i++) {

            PaintAction a = ca.currentPhoto.actions.get(i);
            if (a != null) {
                if (a.pixels != null) {
                    int bSize = a.pixels.size();
                    for (int j = 0; j < bSize; j++) {
                        if (a.pixels.get(j) != null) {
                            PixelEntry b = a.pixels.get(j);
                            // Recorded erase values get the same shift, so undoing an erase
                            // restores a value that still belongs to its action.
                            if (b.mask > 10) {
                                b.mask -= 10;
                            }
                        }
                    }
                }
            }


        }


    }

    /**
     * Undo recent painting.
     */
    public void undo() {
        String message = "Undo action - actionCounter = "+actionCounter;
        // Undo works only while an action is applied; the counter is lowered first because
        // undoStep acts on the action at the new counter value.
        if (actionCounter > 0) {
            pendingRedos++;
            actionCounter--;
            undoStep();
            if (fillQueue == null) {
                fillQueue = new PixelQueue(width * height);
            } else {
                fillQueue.reset(width * height);
            }
            redoAvailable = true;
        }
    }

    /**
     * Hides the pixels of the current action and restores the pixels an erase action removed.
     */
    public final void undoStep() {
        // Hides the action at index actionCounter by adding 5 to its values: with counter 2 the
        // values 21 to 25 become 26 to 30, which count as free, so updatePixel shows the original
        // image there.
        int base = actionCounter * 10;
        int limit = base + 5 + 1;
        for (int i = 0; i < pixelCount; i++) {
            int v = Color.red(maskPixels.get(i));
            if (base < v && v < limit) {
                v += 5;
                maskPixels.put(i, grayRgb(v));
                updatePixel(i);
            }
        }
        // For an erase action the recorded values are written back and each restored color slot is
        // marked unused; at counter 0 this part is skipped.
        if (actionCounter > 0) {
            PaintAction pa = ColorcatchApplication.getInstance().currentPhoto.actions.get(actionCounter);
            if (pa.type == 1) {
                ArrayList<PixelEntry> pixels = pa.pixels;
                int size = pixels.size();
                for (int i = 0; i < size; i++) {
                    PixelEntry entry = pixels.get(i);
                    maskPixels.put(entry.position, grayRgb(entry.mask));
                    ColorcatchApplication.getInstance().currentPhoto.currentMaskColorSample().getColor(entry.mask % 5 == 0 ? 5 : entry.mask % 5).setUsed(false);
                    updatePixel(entry.position);
                }
            }
        }
    }

    /**
     * Shows the pixels of the redone action again and clears the pixels an erase action removed.
     */
    public final void redoStep() {
        // Reverses undoStep for the action at index actionCounter, which redo raises only
        // afterwards: with counter 2 the hidden values 26 to 30 return to 21 to 25.
        int base = actionCounter * 10 + 5;
        int limit = base + 5 + 1;
        for (int i = 0; i < pixelCount; i++) {
            int v = Color.red(maskPixels.get(i));
            if (base < v && v < limit) {
                v -= 5;
                maskPixels.put(i, grayRgb(v));
                updatePixel(i);
            }
        }
        // For an erase action the pixels it recorded are set back to white.
        PaintAction pa = ColorcatchApplication.getInstance().currentPhoto.actions.get(actionCounter);
        if (pa.type == 1) {
            for (PixelEntry entry : pa.pixels) {
                maskPixels.put(entry.position, WHITE);
                updatePixel(entry.position);
            }
        }
    }

    /**
     * Returns the mask modulus under the given point, or 255 if nothing is painted there.
     */
    public int sampleMaskModulus(float[] p) {

        // Coordinates are image pixels and must lie strictly inside the image, so a point on row
        // or column 0 returns 255.
        if(p[0] > 0
                && p[1] > 0
                && p[0] < width
                && p[1] < height) {

            ColorcatchApplication colorcatch = ColorcatchApplication.getInstance();

            final int maskColor = Color.red(colorcatch.paintingProcessor.maskPixels.get((int) p[1] * width + (int) p[0]));
            // For a visible value the last digit is the color slot, so 34 gives slot 4; hidden
            // values end in 6 to 9 or 0 and also return 255.
            final int modulus = maskColor % 10;

            String messageLog = "The mask color is : " + maskColor;

            if (maskColor != 255 && modulus > 0 && modulus <= 5) {
                String debugLog = "The compute mask color is : " + maskColor + " and modulus is " + modulus;
                return modulus;
            } else {
                String debugLog = "Unknown compute mask color or default : " + maskColor + " and modulus is " + modulus;
            }
        }

        return 255;

    }

    /**
     * 49 ascending constants that blendLevel looks up at bleach level minus one, so levels 1 to 49
     * are valid indexes.
     */
    public static final float[] CUBE_TABLE = new float[]{
        0.001f, 0.008f, 0.027f, 0.125f, 0.2746f, 0.512f, 0.8574f, 1.225f, 1.728f, 2.197f,
            2.8633f, 3.5118f, 4.4921f, 5.3594f, 6.3316f, 7.4149f, 8.6151f, 10.3602f, 12.167f,
            14.1725f, 16.5814f, 19.0342f, 21.952f, 25.6724f, 29.2181f, 32.768f, 35.937f, 41.0636f,
            46.656f, 51.4788f, 57.9606f, 64.9648f, 74.088f, 85.184f, 97.336f, 114.0841f, 132.651f,
            157.464f, 185.193f, 221.4451f, 268.3361f, 328.509f, 413.4936f, 541.3434f, 729.0f, 1030.301f,
            1728.0f, 3723.875f, 125000.0f
    };

    /**
     * Blend the given gray value with white.
     *
     * @param pixel The gray value.
     * @param level The bleach level; 0 or less gives white.
     * @return The blended gray value.
     */
    public final int blendLevel(int pixel, int level) {
        if(level > 0) {
            float v = CUBE_TABLE[level - 1];
            // A small table value pushes any nonzero gray close to 255 and a large one keeps it
            // near the input: at level 45 (table value 729) a gray of 100 becomes 100 × 984 / 829,
            // about 118. A gray of 0 stays 0.
            return (int)((pixel * (255.0f + v)) / (v + pixel));
        } else {
            return 255;
        }
    }

    /**
     * Updates pixel number at {@code pos} location according to mask state.
     *
     * @param pos The position of the pixel in internal buffer.
     */
    public void updatePixel(int pos) {

        ColorcatchApplication colorcatch = ColorcatchApplication.getInstance();

        int maskColor = Color.red(maskPixels.get(pos));
        int resultPixel;
        // 255 means unpainted, so the original pixel is shown.
        if (maskColor == 255) {
            resultPixel = originalPixels.get(pos);
        } else {
            int modulus = maskColor % 10;

            int grayValue;
            grayValue = Color.red(grayPixels.get(pos));
            // The color slot comes from the value modulo 5 with 0 meaning 5, which works for
            // visible and hidden values alike: 23 and 28 both map to slot 3, index 2 in colors.
            int samplePosition = maskColor % 5;
            samplePosition--;
            if (samplePosition == -1) {
                samplePosition = 4;
            }

            com.renrito.colorcatch.datamodel.Color color = colors.get(samplePosition);
            // Only visible values (last digit 1 to 5) whose color resolves to a swatch are
            // painted; hidden pixels and colors without a swatch fall back to the original.
            if (modulus > 0 && modulus <= 5 && color != null && color.resolveSwatchColor() != null) {
                final int bleachLevel = color.getBleachValue().intValue();
                // Bleach values of 50 and above leave the gray unchanged; lower ones lighten it
                // through blendLevel, and 0 or less turns it white.
                if (bleachLevel < 50) {
                    grayValue = blendLevel(grayValue, bleachLevel);
                }
                SwatchColor swatch = color.resolveSwatchColor();
                String swatchUrl = swatch.getImagePath();
                final String textureUrl = color.getTextureName();
                float scale = 1.0f;

                try{
                    // Any exception while reading the scale leaves it at 1.0.
                    scale = color.getTextureScale();

                } catch (Exception nex) {

                }

                final IntBuffer texture = textureOf(color.getPosition());
                final Point textureSize = colorcatch.paintingProcessor.textureSizes.get(color.getPosition());
                // The texture is used only with a positive scale, a cached buffer with a stored
                // positive size, and a swatch image path or texture name; otherwise the flat
                // swatch color is shaded by gray.
                if(scale>0 && texture!=null && textureSize!=null && textureSize.y>0 && textureSize.x>0 && (StringUtils.isNotEmpty(swatchUrl) || StringUtils.isNotEmpty(textureUrl))) {

                    // A swatch image is drawn as it is, shaded by the gray value: a texture
                    // channel of 200 on gray 128 gives 100.
                    if (StringUtils.isNotEmpty(swatchUrl)) {
                        int row = pos / width;
                        // Image rows are divided by the texture scale and wrapped by the texture
                        // height so the texture tiles; with scale 2, image row 10 reads texture
                        // row 5.
                        int row1 = (int) (row / scale) % textureSize.y;
                        int col = pos - (row - 1) * width;
                        int col1 = (int) (col / scale) % textureSize.x;
                        int ti = row1 * textureSize.x + col1;
                        int textureSample = texture.get(ti);

                        resultPixel = Color.rgb(
                                (int) (Color.red(textureSample) * grayValue / 255.0),
                                (int) (Color.green(textureSample) * grayValue / 255.0),
                                (int) (Color.blue(textureSample) * grayValue / 255.0));
                    }

                    else {
                        int row = pos / width;
                        int row1 = (int) (row / scale) % textureSize.y;
                        int col = pos - (row - 1) * width;
                        int col1 = (int) (col / scale) % textureSize.x;
                        int ti = row1 * textureSize.x + col1;

                        int textureSample = texture.get(ti);

                        // Blend the texture over the swatch color by the texture's alpha
                        final int alpha = BitmapUtils.alpha(textureSample);
                        final int texRed = BitmapUtils.red(textureSample);
                        final int texGreen = BitmapUtils.green(textureSample);
                        final int texBlue = BitmapUtils.blue(textureSample);

                        final int swatchRed = swatch.getRed();
                        // The color's texture is laid over the swatch color by its alpha: texture
                        // red 200 at alpha 64 over swatch red 100 gives (200 × 64 + 100 × 191) /
                        // 255, about 125, before gray shading.
                        final int inverse = 255 - alpha;

                        int texG = (int) ((float) (texGreen * alpha + swatch.getGreen().intValue() * inverse) / 255.0);
                        int texB = (int) ((float) (texBlue * alpha + swatch.getBlue().intValue() * inverse) / 255.0);
                        float gray = grayValue;

                        resultPixel = BitmapUtils.correctColor(Color.rgb(
                                                (int) ((int) ((float) (texRed * alpha + swatchRed * inverse) / 255.0) * gray / 255.0),
                                                (int) (texG * gray / 255.0),
                                                (int) (gray * texB / 255.0)
                        ));
                    }

                } else {
                    // Without a usable texture the swatch color is scaled per channel by gray /
                    // 255, so the photo's shading carries into the paint.
                    resultPixel = BitmapUtils.correctColor(Color.rgb(
                            (int) ((float) (swatch.getRed() * grayValue)/(float) 255),
                            (int) ((float) (swatch.getGreen() * grayValue)/(float) 255),
                            (int) ((float) (swatch.getBlue() * grayValue)/(float) 255)
                    ));
                }
            } else {
                resultPixel = originalPixels.get(pos);
            }
        }

        // Only renderPixels changes here; the bitmap changes when flushPixels copies the buffer.
        renderPixels.put(pos, resultPixel);
    }

    /**
     * Starts a selection on image surface at {@code p} and spreads the current color from there.
     *
     */
    public boolean beginPaint(PixelEntry p) {

        ColorcatchApplication ca = ColorcatchApplication.getInstance();

        // Positions outside the image and erase mode are refused; isStarted is cleared so callers
        // know no fill began.
        if(p.position < 0
                || p.position >= pixelCount
                || selectMode) {
            ca.isStarted = false;
            return false;
        }

        int m = Color.red(maskPixels.get(p.position));
        int mod = m % 10;
        // A pixel that is already visibly painted cannot seed a new fill; free pixels, hidden
        // undone ones included, can.
        if (m != 255 && mod <= 5 && mod != 0) {
            ca.isStarted = false;
            return false;
        }



        // Starting a fill discards any undone actions that could still be redone.
        if (pendingRedos > 0) {
            ca.isStarted = true;
            discardRedoActions();
            pendingRedos = 0;
        }
        redoAvailable = false;
        // The action entry is added before the fill so its list index matches the tens digit of
        // the mask value: counter 3 with slot 2 writes 32. At 15 actions compactActions frees
        // index 14 and the counter stays at 15.
        if (actionCounter < 15) {

            PaintAction pa = new PaintAction(0);
            ca.currentPhoto.actions.add(pa);

            // means we have this image is started
            ca.isStarted = true;
            startSelection(p, (actionCounter) * 10 + ca.selectedColorPosition);
            actionCounter++;
            String message = "ActionCounter = " + actionCounter;
            return true;
        } else {
            compactActions();
            PaintAction pa = new PaintAction(0);
            ca.currentPhoto.actions.add(pa);

            // means we have this image is started
            ca.isStarted = true;
            String message = "ActionCounter = " + actionCounter;
            startSelection(p, ((actionCounter) - 1) * 10 + ca.selectedColorPosition);
            return true;
        }


    }

    /**
     * Makes undone actions final before a new one starts: values above ten times actionCounter
     * belong to actions at or past the counter, which undo has hidden, and they are set to white
     * while those actions are cut from the list.
     */
    public final void discardRedoActions() {

        int base = actionCounter * 10;

        for (int i = 0; i < pixelCount; i++) {
            int v = Color.red(maskPixels.get(i));

            if (base < v && v < 255) {
                maskPixels.put(i, WHITE);
                updatePixel(i);
            }
        }

        final ColorcatchApplication ca = ColorcatchApplication.getInstance();
        final int actionsSize = ca.currentPhoto.actions.size();
        // Removing at the same index each time shifts the rest down, so the loop cuts the list to
        // actionCounter entries.
        for (int i = actionCounter; i < actionsSize; i++) {
            ca.currentPhoto.actions.remove(actionCounter);
        }

    }

    /**
     * Free resources.
     */
    public void release() {
        // Drops pixel buffers, texture cache, selection and scratch entries; any later painting or
        // render call on this processor finds them null.
        if (textureCache != null) textureCache.clear();
        selectedRgb = null;
        selectedHsv = null;
        lastPoint = null;
        originalPixels = null;
        grayPixels = null;
        maskPixels = null;
        renderPixels = null;
        scratchEntry3 = null;
        scratchEntry2 = null;
        scratchEntry = null;
    }

    /**
     * Collapses the mask to one applied action: visible values keep only their color slot (23
     * becomes 3), while hidden values and slots whose color has no swatch become white. The
     * photo's action list is replaced, redos are dropped and both color selections return to slot
     * 1; with p true the mask is also copied to the mask bitmap and saved as the _mask.png file.
     */
    public void resetMask(boolean p)
    {
        ColorcatchApplication ca = ColorcatchApplication.getInstance();
        ca.currentPhoto.actions = new ArrayList<>();

        boolean somethingPainted = false;
        int m;
        int mod;

        for (int i = 0; i < pixelCount; i++) {

            m = Color.red(maskPixels.get(i));
            if (m!=255) {
                mod = m%10;
                int rawP = m%5;
                int p2 = rawP==0 ? 5 : rawP;

                // Values such as 30 (last digit 0) and 37 (last digit 7) are hidden, so both
                // become 255.
                int result = (ca.currentPhoto.currentMaskColorSample().getColor(p2).resolveSwatchColor()== null ? 255 : (mod > 5 || mod == 0 && rawP == 0 ? 255 :  mod));

                if(result!=255) {
                    somethingPainted = true;
                }
                maskPixels.put(i, grayRgb(result));
            }
        }
        pendingRedos = 0;
        // The history then holds one empty paint action when anything stays painted, so one undo
        // can hide slots 1 to 5; otherwise undo is off.
        if(somethingPainted) {
            PaintAction pa = new PaintAction(0);

            pa.pixels = new ArrayList<>();
            ca.currentPhoto.actions.add(pa);
            actionCounter = 1;
        } else {
            actionCounter = 0;
        }

        ca.selectedColorPosition = 1;
        ca.workingColorPos = 1;

        if(p) {
            // The rewind is needed because copyPixelsFromBuffer reads from the buffer's current
            // position.
            maskPixels.rewind();
            ca.currentPhoto.maskBitmap.copyPixelsFromBuffer(maskPixels);

            FilesUtils.saveBitmapWithThumb(ca.currentPhoto.maskBitmap,ca.currentPhoto.getImageUrl() + "_mask.png",false);
        }
    }
    /**
     * Starts a spread fill at {@code p}, marking the filled pixels with mask value {@code m}.
     * @param p The pixel the fill starts from.
     * @param m The mask value of the fill.
     */
    public final void startSelection(PixelEntry p, int m) {
        String messageS = "drawSelectSurfaceAtPosition at posInBuffer:" + p.position +
                " maskColor:" + m;
        // The seed pixel's original color is what fillNeighbor measures color distance from.
        selectedRgb = new RgbColor(originalPixels.get(p.position));

        String message2 = "R:" + selectedRgb.red + " G:" + selectedRgb.green
                + " B:" + selectedRgb.blue;
        selectedHsv = ColorMath.rgbToHsb(selectedRgb);
        String message3 = "H:" + selectedHsv.hue + " S:" + selectedHsv.saturation + " L:" + selectedHsv.brightness;

        selectedMask = m;
        spreadLevel = 0;
        // Each new fill runs 55 spread passes, and setLevel later moves the visible extent within
        // or beyond them.
        level = 55;
        // Queues are created once with room for every pixel and reset for each new fill.
        if (fillQueue == null) {
            fillQueue = new PixelQueue(pixelCount);
        } else {
            fillQueue.reset(pixelCount);
        }
        if (borderQueue == null) {
            borderQueue = new PixelQueue(pixelCount);
        } else {
            borderQueue.reset(pixelCount);
        }
        if (frontierQueue == null) {
            frontierQueue = new PixelQueue(pixelCount);
        } else {
            frontierQueue.reset(pixelCount);
        }

        // Returns before seeding when a queue reports overflow or the fill was cancelled.
        if (fillQueue.overflowed || borderQueue.overflowed || frontierQueue.overflowed || cancelled) {
            return;
        }

        fillQueue.add(p.position, spreadLevel, true);
        borderQueue.add(p.position, spreadLevel, true);

        // The seed is painted here because fillNeighbor only handles neighbors of queued pixels.
        maskPixels.put(p.position, Color.rgb(m, m, m));
        updatePixel(p.position);

        // Each pass raises the tolerance, then restarts the breadth-first fill from every border
        // node, so areas blocked at a lower tolerance can be entered now.
        while (spreadLevel < level && !cancelled) {
            if (borderQueue.overflowed || frontierQueue.overflowed || fillQueue.overflowed) return;
            ++spreadLevel;
            tolerance = Math.max(3, Math.min(spreadLevel - 20, 255));
            int bqS = borderQueue.count;
            for (int i = 0; i < bqS && !cancelled; i++) { // For each node of the border

                if (borderQueue.overflowed || frontierQueue.overflowed) break;
                borderQueue.read(i, scratchEntry3);

                // Each border node is pushed alone, and spreadFill drains the frontier before the
                // next one.
                frontierQueue.add(scratchEntry3.position, spreadLevel, true);
                spreadFill();
            }
            if (cancelled) return;
            if (borderQueue.overflowed) return;
            // Drop the border nodes handled in this pass
            borderQueue.removeFirst(bqS);
        }
    }

    /**
     * Convenience method to get a gray RGB from given integer.
     */
    public final int grayRgb(int value) {
        // The cache is built on first use, so grayRgb works before any other setup.
        if(colorCache==null) {
            colorCache = new SparseIntArray();
        }
        int cachedColor = colorCache.get(value,-1);

        // -1 marks a missing entry; white packs to the same int, so value 255 is built anew on
        // each call instead of being served from the cache, with the same result.
        if(cachedColor==-1) {
            cachedColor = android.graphics.Color.rgb(value, value, value);
            colorCache.append(value,cachedColor);
        }
        return cachedColor;


    }

    /**
     * Handles one segment of a brush stroke: a segment starting where the previous one ended
     * extends that action, any other starts a new one. In erase mode the segment clears paint and
     * records it in the action; otherwise it writes actionBase plus the selected color slot.
     */
    public void paintStroke(Point source, Point destination, int strokeWidth) {

        ColorcatchApplication ca = ColorcatchApplication.getInstance();
        PaintAction pa = null;
        if(lastPoint.x!=source.x ||  lastPoint.y != source.y) {
            if (pendingRedos > 0) {
                discardRedoActions();
                pendingRedos = 0;

            }
            redoAvailable = false;
            if (actionCounter < 15) {
                // actionBase is kept for later segments of the same stroke: counter 4 gives base
                // 40, and at 15 actions compaction leaves base 140.
                actionBase = actionCounter * 10;
                actionCounter++;
            } else {
                compactActions();
                actionBase = (actionCounter - 1) * 10;
            }
            if (selectMode) {
                pa = new PaintAction(1);
                ca.currentPhoto.actions.add(pa);
            } else {
                pa = new PaintAction(0);
                ca.currentPhoto.actions.add(pa);
            }
        } else {
            // A continuing segment reuses the last action in the list, which the stroke's first
            // segment added.
            pa = ca.currentPhoto.actions.get(ca.currentPhoto.actions.size() - 1);
        }

        // Paint
        lastPoint.x = destination.x;
        lastPoint.y = destination.y;

        if (selectMode) {
            // Value -1 selects erasing in drawLine; only this branch passes the action, since only
            // erasing records pixels.
            drawLine(source.x, source.y, destination.x, destination.y, strokeWidth, -1, pa);
        } else {
            drawLine(source.x, source.y,
                    destination.x, destination.y, strokeWidth, actionBase + ca.selectedColorPosition , null);
        }


    }

    /**
     * True if undo is possible.
     */
    public boolean canUndo() {
        return actionCounter > 0;
    }

    /**
     * Draws a line on the brush surface.
     *
     * @param x0          Previous point abscissa.
     * @param y0          Previous point ordinate.
     * @param x1          Last point abscissa.
     * @param y1          Last point ordinate.
     * @param strokeWidth Width of the drawn stroke.
     * @param value       Mask value that will be used (negative is erase !)
     * @param p           Action that records erased pixels.
     */
    public final void drawLine(int x0, int y0, int x1, int y1, int strokeWidth, int value, PaintAction p) {

        // Bresenham line walk: a steep line swaps x and y so the walk always steps one unit along
        // the longer axis, and the endpoints are swapped so x rises.
        boolean steep = Math.abs(y1 - y0) > Math.abs(x1 - x0);
        int startX = steep ? y0 : x0;
        int startY = steep ? x0 : y0;
        int endX = steep ? y1 : x1;
        int endY = steep ? x1 : y1;
        if (startX > endX) {
            int tx = startX;
            startX = endX;
            endX = tx;
            tx = startY;
            startY = endY;
            endY = tx;
        }

        // Variables
        int deltaX = endX - startX;
        int deltaY = Math.abs(endY - startY);
        // error starts at half deltaX and loses deltaY per step; when it drops below zero the
        // minor coordinate moves by yStep. From (0,0) to (4,2) this plots (0,0), (1,0), (2,1),
        // (3,1), (4,2).
        int error = deltaX / 2;
        int yStep = (startY < endY) ? 1 : -1;
        int nextX = startX;
        int nextY = startY;
        while (nextX <= endX) {

            int x = (steep) ? nextY : nextX;
            int y = (steep) ? nextX : nextY;

            // Points outside the image are skipped but still advance the walk, so a stroke can
            // leave the image and come back.
            if (x >= 0 && x < width && y >= 0 && y < height) {

                int pos = y * width + x;
                int m = Color.red(maskPixels.get(pos));
                int mod = m % 10;

                // Erasing clears only visibly painted pixels and records their old value for undo;
                // painting writes only free pixels, so it never covers visible paint.
                if (value < 0) {
                    if (m != 255 && mod != 0 && mod <= 5) {
                        maskPixels.put(pos, WHITE);
                        p.pixels.add(new PixelEntry(pos, m));
                        updatePixel(pos);
                    }
                }
                else if (m == 255 || mod > 5 || mod == 0) {
                        maskPixels.put(pos, grayRgb(value));
                        updatePixel(pos);
                }
            }
            error -= deltaY;
            if (error < 0) {
                nextY += yStep;
                error += deltaX;
            }

            // Wider strokes stamp a disk of radius strokeWidth / 2 around each line point, clamped
            // to the image, with the same rules as the center pixel: width 5 covers the 5 × 5 box
            // minus its corners, whose distance of about 2.83 exceeds 2.5.
            if (strokeWidth > 1) {
                double shapeRadius = (strokeWidth / 2.0D);
                int startY2 = (int) Math.max(0, y - Math.floor(shapeRadius));
                int endY2 = (int) Math.min(height - 1,
                        y + Math.floor(shapeRadius));

                for (int drawingY = startY2; drawingY <= endY2; drawingY++) {
                    int startX2 = (int) Math.max(0,
                            x - Math.floor(shapeRadius));
                    int endX2 = (int) Math.min(width - 1,
                            x + Math.floor(shapeRadius));

                    for (int drawingX = startX2; drawingX <= endX2; drawingX++) {
                        int pos2 = width * drawingY + drawingX;
                        if (Math.sqrt(DisplayUtils.square(x - drawingX) + DisplayUtils.square(y - drawingY)) <= shapeRadius) {
                            int m = Color.red(maskPixels.get(pos2));
                            int mod = m % 10;

                            if (value < 0) {

                                if (m != 255) {
                                    if (mod != 0 && mod <= 5) {
                                        maskPixels.put(pos2, WHITE);
                                        p.pixels.add(new PixelEntry(pos2, m));
                                        updatePixel(pos2);
                                    }
                                }
                            }
                            else if (m == 255 || mod > 5 || mod == 0) {
                                maskPixels.put(pos2, grayRgb(value));
                                updatePixel(pos2);
                            }
                        }
                    }
                }
            }
            nextX++;
        }
    }

    /**
     * Fills {@code sourceP} if it is free and close enough to the selected color, otherwise
     * marks {@code destP} as a border node.
     */
    public final void fillNeighbor(PixelEntry sourceP, PixelEntry destP) {
        // Neighbors above the first row or below the last fall outside 0 to pixelCount and are
        // ignored; left and right edges are checked in spreadFill.
        if (sourceP.position < 0 || sourceP.position >= pixelCount) {
            return;
        }

        final int mask = Color.red(maskPixels.get(sourceP.position));
        final int modulo = mask % 10;
        // Free means unpainted or hidden by undo (last digit 0 or 6 to 9), so a fill may cover
        // undone paint but not visible paint.
        boolean isFree = (mask == 255 || modulo > 5 || modulo == 0);

        RgbColor currentValue = new RgbColor(originalPixels.get(sourceP.position));

        // A filled neighbor joins the frontier with its own level and is recorded in fillQueue at
        // the current spread pass for setLevel.
        if (isFree && ColorMath.rgbDistance(selectedRgb, currentValue) < tolerance) {
            maskPixels.put(sourceP.position, grayRgb(selectedMask));
            updatePixel(sourceP.position);

            frontierQueue.add(sourceP.position, sourceP.level, sourceP.inside);
            fillQueue.add(sourceP.position, spreadLevel, sourceP.inside);

        } else if (isFree) {
            // A free neighbor rejected for its color marks the head as not inside, so spreadFill
            // keeps the head as a border node for the next pass; painted neighbors do not.
            destP.inside = false;
        }
    }

    /**
     * It continues the spread fill gesture.
     *
     */
    public final void spreadFill() {
        // Drains the frontier in order, testing the four neighbors of the head each time;
        // cancelled stops the loop with entries left.
        while (frontierQueue.count > 0 && !cancelled) {

            frontierQueue.read(0, scratchEntry2);
            // Fill neighbor

            scratchEntry.level = scratchEntry2.level + 1;

            scratchEntry.inside = true;
            scratchEntry.position = scratchEntry2.position;
            // The right neighbor is skipped in the last column, where position + 1 is a multiple
            // of width, so the fill does not wrap to the next row; the left test mirrors this for
            // column 0.
            if ((scratchEntry.position+1) % width != 0) {
                scratchEntry.position++;
                fillNeighbor(scratchEntry, scratchEntry2);
            }
            scratchEntry.position = scratchEntry2.position-width;
            fillNeighbor(scratchEntry, scratchEntry2);

            scratchEntry.position = scratchEntry2.position;
            if (scratchEntry.position % width != 0) {
                scratchEntry.position--;
                fillNeighbor(scratchEntry, scratchEntry2);
            }
            scratchEntry.position = scratchEntry2.position+width;
            fillNeighbor(scratchEntry, scratchEntry2);
            // A head that met a too-distant free neighbor is queued as a border node for the next
            // pass.
            if (!scratchEntry2.inside) borderQueue.add(scratchEntry2.position, scratchEntry2.level, scratchEntry2.inside);
            // The head is popped only after all four of its neighbors were tested.
            frontierQueue.pop();   // Pop the cell
        }
    }

    /**
     * Texture pixels for a color position, or null when reloadTextures stored none; the lookup
     * goes through the singleton's processor.
     */
    public final IntBuffer textureOf(int p) {
        ColorcatchApplication ca = ColorcatchApplication.getInstance();
        return ca.paintingProcessor.textureCache.get(p);
    }

    /**
     * True only after an undo while pendingRedos is above zero; a new action, or redoing the last
     * pending one, clears it.
     */
    public boolean canRedo() {
        return redoAvailable;
    }

    /**
     * Copies the rendered pixels into the photo's working bitmap, the one the painting view draws.
     */
    public void flushPixels() {
        Photo photo = ColorcatchApplication.getInstance().currentPhoto;
        // Skipped once buffers are released or the bitmap recycled; the rewind is needed because
        // copyPixelsFromBuffer reads from the buffer's position.
        if (renderPixels != null && photo != null && photo.thumbnail != null && !photo.thumbnail.isRecycled()) {
            renderPixels.rewind();
            photo.thumbnail.copyPixelsFromBuffer(renderPixels);
        }
    }

    /**
     * A changed (cleared) action history starts again from the mask as it is.
     */
    public void setChanged(boolean changed) {
        // A cleared history makes the current mask its single base action through resetMask,
        // without saving it.
        if (changed) {
            resetMask(false);
        }
    }

    /**
     * Must run again when the photo's color sample changes, since updatePixel reads colors by
     * slot.
     */
    public void loadColors() {
        ColorcatchApplication ca = ColorcatchApplication.getInstance();
        // Should load all colors saved
        colors = ca.currentPhoto.currentMaskColorSample().getColors();
    }

    /**
     * Move to next action
     */
    public void redo() {
        // Redo applies the action at the current counter before raising it, the reverse of undo's
        // order; it stays available while more undone actions remain.
        if (redoAvailable) {
            redoStep();
            actionCounter++;
            pendingRedos--;
            if (fillQueue == null) {
                fillQueue = new PixelQueue(width * height);
            } else {
                fillQueue.reset(width * height);
            }
            redoAvailable = pendingRedos > 0;
        }
    }

    /**
     * Re-renders the whole image.
     */
    public void refreshAll() {
        final long start = System.currentTimeMillis();
        int index = 1;

        // Colors with no texture scale get 1.0 before rendering.
        for (com.renrito.colorcatch.datamodel.Color tie : colors) {
            if (tie.getTextureScale() == null) {
                tie.setTextureScale(1.0f);
            }
            String messageText = "For color " + index + " texture scale is " + tie.getTextureScale();
            index++;
        }

        // Every pixel is rendered again from the mask, the full pass needed after loading or after
        // colors or textures change.
        for (int i = 0; i < pixelCount; i++) {
            updatePixel(i);
        }
        final long end = System.currentTimeMillis();
        final long span = end - start;
        String debugLog = "********** Refresh finished in " + span + " ms ****************";
    }

    /**
     * Recycles the photo bitmaps, cancels the running fill and releases the queues.
     */
    public void save() {
        ColorcatchApplication ca = ColorcatchApplication.getInstance();
        if(ca.currentPhoto!=null) {
            BitmapUtils.recycle(ca.currentPhoto.bitmap,ca.currentPhoto.maskBitmap,ca.currentPhoto.thumbnail);
        }
        // Setting cancelled stops any spread loop still running before the queues are released.
        cancelled = true;
        releaseBuffers();

    }

    /**
     * Release the fill queues.
     */
    public void releaseBuffers() {
        PixelQueue.release(frontierQueue, fillQueue, borderQueue);
    }


    /**
     * Color of the last fill's seed pixel and its hue, saturation and brightness form; set by
     * startSelection and cleared by release.
     */
    public RgbColor selectedRgb;
    public HsbColor selectedHsv;
    /**
     * Mask value for unpainted pixels, whose red channel is 255.
     */
    public static final int WHITE = Color.rgb(255, 255, 255);
}
