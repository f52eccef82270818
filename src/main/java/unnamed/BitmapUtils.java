/*
 * Static helpers that share one loading pattern: decode only the bounds, pick a power-of-two
 * sample from sampleSize, then decode for real with createOptions to get a mutable ARGB_8888
 * bitmap. Paths are resolved by sandboxFile with assets as the fallback. Loads meant for a Picasso
 * Target go through deliver, so success and failure reach it the same way. The remaining methods
 * build new bitmaps from existing ones, which the caller frees with recycle; drawableToBitmap is
 * the exception, since it may return the drawable's own bitmap.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.colors.ColorManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Bitmap helpers: loading from assets, the sandbox, the camera and content uris (scaled to the
 * size asked), thumbnails, masks, watermarks, tinting and recycling.
 */
public class BitmapUtils {

    /** Longest side of a thumbnail, in pixels. */
    public static final int THUMBNAIL_SIZE = 200;

    //region Pixel channels

    public static int alpha(int color) {
        return Color.alpha(color);
    }

    public static int red(int color) {
        return Color.red(color);
    }

    public static int green(int color) {
        return Color.green(color);
    }

    public static int blue(int color) {
        return Color.blue(color);
    }

    /**
     * One pixel through the colour manager's image transform (the device profile).
     */
    public static int correctColor(int color) {
        // The transform works on arrays, so the pixel goes in as a one-element array and the
        // single result is taken back out.
        return ColorManager.getInstance().transformImageToIcc(new int[]{color})[0];
    }
    //endregion

    //region Loading

    public static BitmapFactory.Options createOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Mutable so the decoded bitmap can be drawn on or edited in place; ARGB_8888 keeps the
        // full alpha channel.
        options.inMutable = true;
        return options;
    }

    /**
     * The power of two that brings the image's longest side down to about maxSize.
     */
    public static int sampleSize(BitmapFactory.Options bounds, int maxSize) {
        // Doubles while half of the longest side at the next step still reaches maxSize. For
        // example, a 4000 pixel side with maxSize 1000 goes 1, 2, 4 and stops at 4, because 4000/8
        // is 500. A maxSize of 0 or less keeps 1, which is how loadBitmap gets full size. A failed
        // bounds decode leaves the sizes at -1, which also gives 1.
        int sampleSize = 1;
        int longest = Math.max(bounds.outWidth, bounds.outHeight);
        while (maxSize > 0 && longest / (sampleSize * 2) >= maxSize) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * A sandbox file (a path relative to the files folder, or absolute), sampled down towards
     * maxSize; null when it can't be read.
     */
    public static Bitmap loadFileBitmap(String path, int maxSize) {
        File file = sandboxFile(path);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first decode reads only the size and allocates no pixels; the second decode uses it
        // to pick the sample.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        BitmapFactory.Options options = createOptions();
        options.inSampleSize = sampleSize(bounds, maxSize);
        // Gives null when the file is missing or is not an image, because decodeFile returns null
        // rather than throwing.
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * An asset, sampled down towards maxSize; null when it can't be read.
     */
    public static Bitmap loadAssetBitmap(String path, int maxSize) {
        Bitmap bitmap;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // A stream cannot be rewound once the bounds decode has read it, so the asset is
            // opened twice, once for the bounds and once for the pixels.
            try (InputStream input = ColorcatchApplication.getAppContext().getAssets().open(path)) {
                BitmapFactory.decodeStream(input, null, bounds);
            }
            BitmapFactory.Options options = createOptions();
            options.inSampleSize = sampleSize(bounds, maxSize);
            try (InputStream input = ColorcatchApplication.getAppContext().getAssets().open(path)) {
                bitmap = BitmapFactory.decodeStream(input, null, options);
            }
        } catch (IOException e) {
            Logger.log(Log.WARN, "BitmapUtils", "Unable to load asset " + path, e);
            return null;
        }
        return bitmap;
    }

    /**
     * Loads an image stored by the app: a sandbox file when one exists at that path, else the
     * asset of that path. The result also goes to the target when one is given.
     */
    public static Bitmap loadBitmap(String path, Target target) {
        Bitmap bitmap = null;
        if (path != null) {
            // A sandbox file wins over an asset of the same path, and maxSize 0 means no sampling.
            // A null path skips both and reports failure to the target.
            bitmap = sandboxFile(path).exists() ? loadFileBitmap(path, 0) : loadAssetBitmap(path, 0);
        }
        deliver(bitmap, target);
        return bitmap;
    }

    public static Bitmap loadBitmap(String path) {
        return loadBitmap(path, null);
    }

    /**
     * An image packaged or imported with the app, handed to the target.
     */
    public static void loadAsset(String path, Target target) {
        loadBitmap(path, target);
    }

    /**
     * A web address is fetched through Picasso; a plain path is read as loadBitmap reads it.
     */
    public static void loadUrl(String url, Target target) {
        // Only text containing "://" goes to Picasso, which loads asynchronously. Anything else,
        // null included, is loaded at once on the calling thread.
        if (url != null && url.contains("://")) {
            Picasso.get().load(url).into(target);
        } else {
            loadBitmap(url, target);
        }
    }

    public static void deliver(Bitmap bitmap, Target target) {
        if (target != null) {
            if (bitmap != null) {
                // Local loads are reported as coming from DISK, and a failure as an IOException
                // with no placeholder drawable.
                target.onBitmapLoaded(bitmap, Picasso.LoadedFrom.DISK);
            } else {
                target.onBitmapFailed(new IOException("Unable to load bitmap"), null);
            }
        }
    }

    /**
     * A drawable resource decoded and scaled to the given size.
     */
    public static Bitmap decodeScaledResource(Resources resources, int resId, int width, int height) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, bounds);
        BitmapFactory.Options options = createOptions();
        // Sampling uses the larger requested side, so the decode stays at least that big before
        // the exact scale. For example, a 1000x800 image asked at 200x100 samples by 4 to 250x200
        // and is then scaled to 200x100.
        options.inSampleSize = sampleSize(bounds, Math.max(width, height));
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resId, options);
        // Scaling is skipped when decoding failed, when a requested side is zero or less, or when
        // the decode already has the exact size.
        if (bitmap == null || width <= 0 || height <= 0 || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // createScaledBitmap may hand back the same object, so the source is recycled only when a
        // new bitmap was made.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * The picture the camera wrote (Pic.jpg in the external cache, or in the exports folder),
     * sampled down to the screen size.
     */
    public static Bitmap loadFromCamera(Activity activity) {
        File picture = new File(FilesUtils.getExternalCacheDirOf(activity), "Pic.jpg");
        if (!picture.exists()) {
            // The external cache is tried first, and the exports folder only when the cache has no
            // picture; a missing file there simply yields null.
            picture = new File(FilesUtils.getExportsDir(activity), "Pic.jpg");
        }
        return loadFileBitmap(picture.getAbsolutePath(), Math.max(getDisplayWidth(activity), getDisplayHeight(activity)));
    }

    /**
     * The picture behind a content or file uri, sampled down to the screen size; null when it
     * can't be read.
     */
    public static Bitmap loadFromUri(Activity activity, Uri uri) {
        int maxSize = Math.max(getDisplayWidth(activity), getDisplayHeight(activity));
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // The uri is opened twice, as in the asset path. SecurityException is caught as well,
            // because reading a uri the app has no access to throws it.
            try (InputStream input = activity.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(input, null, bounds);
            }
            BitmapFactory.Options options = createOptions();
            options.inSampleSize = sampleSize(bounds, maxSize);
            try (InputStream input = activity.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(input, null, options);
            }
        } catch (IOException | SecurityException e) {
            Logger.log(Log.ERROR, "BitmapUtils", "Unable to load image " + uri, e);
            return null;
        }
    }

    /**
     * An imported JPEG photo is stored again as the PNG the app reads (same name, .png), with its
     * thumbnail.
     */
    public static void processImageFile(String path) {
        // Accepts the path with or without ".jpg": "a/photo" reads "a/photo.jpg" and writes
        // "a/photo.png" and "a/photo_thumb.png". If the JPEG does not decode, nothing is written.
        String jpegPath = path.endsWith(".jpg") ? path : path + ".jpg";
        Bitmap bitmap = BitmapFactory.decodeFile(jpegPath);
        if (bitmap != null) {
            String pngPath = jpegPath.substring(0, jpegPath.length() - ".jpg".length()) + ".png";
            saveBitmap(bitmap, new File(pngPath));
            saveBitmap(createThumbnail(bitmap), new File(pngPath.replace(".png", "_thumb.png")));
            recycle(bitmap);
        }
    }

    public static void saveBitmap(Bitmap bitmap, File file) {
        try (FileOutputStream output = new FileOutputStream(file)) {
            // PNG ignores the quality argument, so 100 changes nothing; a failed open or write is
            // logged, not thrown.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        } catch (IOException e) {
            Logger.log(Log.ERROR, "BitmapUtils", "Unable to save bitmap " + file, e);
        }
    }

    public static File sandboxFile(String path) {
        File file = new File(path);
        return file.isAbsolute() ? file : new File(ColorcatchApplication.getAppContext().getFilesDir(), path);
    }

    /**
     * Lets go of the decoded images the app keeps cached.
     */
    public static void clear() {
        ColorcatchApplication.getInstance().imageLoader.clearCaches();
    }
    //endregion

    //region Making bitmaps

    /**
     * A blank mask: every pixel white (nothing painted yet).
     */
    public static Bitmap createMaskBitmap(int width, int height) {
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // createBitmap starts fully transparent, so eraseColor is needed to make every pixel the
        // white unpainted value.
        mask.eraseColor(Color.WHITE);
        return mask;
    }

    /**
     * The bitmap scaled so that its longest side is THUMBNAIL_SIZE (never enlarged).
     */
    public static Bitmap createThumbnail(Bitmap bitmap) {
        // An 800x400 image gives ratio 0.25 and a 200x100 thumbnail, while 100x50 keeps ratio 1.
        // Each side is at least 1, since a very thin image could otherwise round to 0, which
        // createScaledBitmap rejects.
        float ratio = Math.min(1f, (float) THUMBNAIL_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * A copy of the image with the logo drawn in its bottom right corner, padding pixels in.
     */
    public static Bitmap addWatermark(int padding, Bitmap image, Bitmap logo) {
        // Drawing goes onto a mutable copy, so the source is untouched. Padding 10 on a 1000x800
        // image with a 100x50 logo puts the logo's top left corner at 890, 740.
        Bitmap result = image.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(logo, result.getWidth() - logo.getWidth() - padding,
                result.getHeight() - logo.getHeight() - padding, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * A copy with every opaque pixel tinted to the colour, its transparency kept.
     */
    public static Bitmap tintBitmap(Bitmap bitmap, int color) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // MULTIPLY multiplies the colour into every channel, alpha included. An opaque colour
        // keeps each pixel's alpha, turns white areas into the colour and leaves transparent
        // pixels transparent.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    /**
     * Thumbnails side by side, each shifted by a third of its width, as a folder preview.
     */
    public static Bitmap combineBitmaps(List<Bitmap> bitmaps) {
        // Sizes start at 1, so an empty list still yields a valid 1x1 bitmap.
        int width = 1;
        int height = 1;
        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap bitmap = bitmaps.get(i);
            // Bitmap i is drawn at i times a third of its own width. Three 200 wide thumbnails are
            // drawn at 0, about 66.7 and about 133.3, and the integer width becomes 333.
            width = Math.max(width, bitmap.getWidth() + i * bitmap.getWidth() / 3);
            height = Math.max(height, bitmap.getHeight());
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap bitmap = bitmaps.get(i);
            canvas.drawBitmap(bitmap, i * bitmap.getWidth() / 3f, 0, null);
        }
        return result;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // The drawable's own bitmap is returned, not a copy, so recycling the result also affects
        // the drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable with no intrinsic size reports -1, so each side is forced to at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * What the activity shows, drawn into a bitmap (the picture to share).
     */
    public static Bitmap shareImage(Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        // A view that is not laid out yet has size 0, which the Math.max calls turn into a blank
        // 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, content.getWidth()), Math.max(1, content.getHeight()),
                Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(bitmap));
        return bitmap;
    }
    //endregion

    //region Display

    public static int getDisplayWidth(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getDisplayHeight(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
    //endregion

    //region Recycling

    /**
     * Recycles each bitmap that is there and not recycled yet.
     */
    public static void recycle(Bitmap... bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            // Skipping nulls and already recycled bitmaps lets the same bitmap be passed twice, or
            // after an earlier recycle.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * A null list is ignored; each element goes through the varargs version and its checks.
     */
    public static void recycle(List<Bitmap> bitmaps) {
        if (bitmaps != null) {
            for (Bitmap bitmap : bitmaps) {
                recycle(bitmap);
            }
        }
    }
    //endregion
}
