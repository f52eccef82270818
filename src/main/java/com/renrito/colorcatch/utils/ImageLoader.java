/*
 * Loads bitmaps from imported files or app assets on background AsyncTasks and shows them in
 * ImageViews as rounded-corner drawables, optionally with a colour drawn behind. Each display
 * method checks a two-level cache: up to 10 strong entries per loader, then soft references in a
 * static map shared by all loaders. On a miss, a white placeholder linking the view to its task is
 * set and the task is started. The finished task caches the bitmap and shows it only if the view
 * still points to that task. Every display method also reschedules a clear of both caches 10
 * seconds later.
 */
package com.renrito.colorcatch.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.renrito.colorcatch.ColorcatchApplication;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.BitmapUtils;
import unnamed.DisplayUtils;
import unnamed.Logger;
import unnamed.RoundedCornerDrawable;

public class ImageLoader {
    /**
     * Static, so every ImageLoader shares it. Entries arrive only when evicted from memoryCache,
     * and the collector may clear their bitmaps at any time.
     */
    public static final ConcurrentHashMap<String, SoftReference<Bitmap>> softCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(5);

    /**
     * Access-ordered, so eviction follows last use rather than insertion.
     */
    public final HashMap<String, Bitmap> memoryCache = new LinkedHashMap<String, Bitmap>(5, 0.75f, true) {
        @Override
        public boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            // Keeps at most 10 strong entries: the put that makes 11 moves the least recently used
            // bitmap into softCache and drops it here.
            if (size() > 10) {
                ImageLoader.getSoftCache().put(eldest.getKey(), new SoftReference<>(eldest.getValue()));
                return true;
            } else
                return false;
        }
    };

    public static ConcurrentHashMap getSoftCache() {
        return softCache;
    }

    /**
     * Simple class to create a downloading drawable with reference to the bitmapDownloader
     */
    public static class DownloadingDrawable extends ColorDrawable {
        /**
         * Weak, so the placeholder held by the ImageView does not keep a finished or abandoned
         * task alive.
         */
        public final WeakReference<BitmapDownloaderTask> taskReference;

        public DownloadingDrawable(BitmapDownloaderTask bitmapDownloaderTask) {
            super(Color.WHITE);
            taskReference = new WeakReference<BitmapDownloaderTask>(bitmapDownloaderTask);
        }

        public BitmapDownloaderTask getTask() {
            return taskReference.get();
        }
    }

    /**
     * Returns true when the caller should start a load: either no task is attached, or the
     * attached task was for another URL and has been cancelled. Returns false when the same URL is
     * already loading.
     */
    public static boolean cancelPotentialDownload(String url, ImageView imageView) {
        BitmapDownloaderTask bitmapDownloaderTask = getDownloaderTask(imageView);

        if (bitmapDownloaderTask != null) {
            String bitmapUrl = bitmapDownloaderTask.url;
            // url is only assigned once doInBackground starts, so a task still waiting in the
            // queue is always cancelled and replaced.
            if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
                bitmapDownloaderTask.cancel(true);
            } else {
                // The same URL is already being downloaded.
                return false;
            }
        }
        return true;
    }

    /**
     * A view's task is found only through a DownloadingDrawable placeholder; once the real image
     * is set, none is found.
     */
    public static BitmapDownloaderTask getDownloaderTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof DownloadingDrawable) {
                DownloadingDrawable downloadedDrawable = (DownloadingDrawable) drawable;
                return downloadedDrawable.getTask();
            }
        }
        return null;
    }

    public static BitmapDownloaderTask findDownloaderTask(ImageView imageView) {
        return getDownloaderTask(imageView);
    }

    public class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
        public String url;
        public final WeakReference<ImageView> imageViewRef;
        public boolean hasExtraValue;
        public int extraValue;
        public final boolean circular;
        public final boolean useRoundedDrawable;
        public final float cornerRadius;

        public BitmapDownloaderTask(ImageView imageView, int extraVal, float cornerRadius, boolean circular, boolean useRounded) {
            imageViewRef = new WeakReference<ImageView>(imageView);
            this.circular = circular;
            this.useRoundedDrawable = useRounded;
            this.cornerRadius = cornerRadius;
        }

        @Override
        public Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            url = params[0];

            // A second parameter is a colour sent as decimal text, and String.valueOf and parseInt
            // round-trip negative ARGB values too. It makes onPostExecute draw that colour behind
            // the rounded bitmap.
            if (params.length > 1) {
                hasExtraValue = true;
                extraValue = Integer.parseInt(params[1]);
            } else
                hasExtraValue = false;
            // Paths under imports/textures/ are read as files and anything else as an asset; both
            // loaders receive the screen size.
            if (url.startsWith("imports/textures/")) {
                Logger.log(Log.WARN, "BitmapDownloaderTask", "We load url in background " + url);
                bitmap = BitmapUtils.loadFileBitmap(url,
                        ColorcatchApplication.getInstance().getScreenSize(null));
            } else {
                Logger.log(Log.WARN, "BitmapDownloaderTask", "We load asset url in background " + url);
                bitmap = BitmapUtils.loadAssetBitmap(url, ColorcatchApplication.getInstance()
                        .getScreenSize(null));
            }

            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            if (isCancelled())
                bitmap = null;
            // Null bitmaps are not stored, so a failed load is tried again on the next request.
            storeBitmap(ImageLoader.this, url, bitmap);
            if (imageViewRef != null) {
                ImageView imageView = imageViewRef.get();

                // If the view was collected, imageView is null, no task is found and nothing is
                // set. If the view has since been given another URL, its placeholder points to
                // another task and this result is dropped instead of appearing in the wrong view.
                BitmapDownloaderTask bitmapDownloaderTask = findDownloaderTask(imageView);
                // Change bitmap only if this process is still associated with
                // it
                if (this == bitmapDownloaderTask) {
                    // The DST_OVER filter paints the extra colour behind the bitmap, filling its
                    // transparent pixels.
                    if (useRoundedDrawable) {
                        Drawable drawable = new RoundedCornerDrawable(bitmap, cornerRadius, circular);
                        if (hasExtraValue)
                            drawable.setColorFilter(extraValue, PorterDuff.Mode.DST_OVER);

                        imageView.setImageDrawable(drawable);
                    } else
                        imageView.setImageDrawable(new BitmapDrawable(ColorcatchApplication.getAppContext().getResources(), bitmap));
                }
            }
        }

    }// BitmapDownloaderTask

    public static void storeBitmap(ImageLoader loader, String url, Bitmap bitmap) {
        loader.putMemoryCache(url, bitmap);
    }

    public final void putMemoryCache(String url, Bitmap bitmap) {
        // Null bitmaps are skipped; the put may evict an entry into softCache through
        // removeEldestEntry.
        if (bitmap != null)
            synchronized (memoryCache) {
                memoryCache.put(url, bitmap);
            }
    }

    /**
     * new Handler() binds to the looper of the thread that constructs the ImageLoader, so
     * clearCaches runs on that thread.
     */
    public final Handler handler = new Handler();
    public final Runnable clearCacheRunnable = new Runnable() {
        @Override
        public void run() {
            clearCaches();
        }
    };

    /**
     * Empties both levels, including the static softCache that all instances share.
     */
    public void clearCaches() {
        memoryCache.clear();
        softCache.clear();
    }

    public final void downloadInto(String url, ImageView imageView, int opacity, float radius, boolean circular, boolean rounded) {
        // A null URL just clears the image. Because the placeholder is gone, a task still running
        // for this view finds no match and does not set its result.
        if (url == null)
            imageView.setImageDrawable(null);
        else if (cancelPotentialDownload(url, imageView)) {
            BitmapDownloaderTask task = new BitmapDownloaderTask(imageView, opacity, radius, circular, rounded);
            DownloadingDrawable downloadedDrawable = new DownloadingDrawable(task);
            // The placeholder must be in place before execute so that onPostExecute can match the
            // view to this task.
            imageView.setImageDrawable(downloadedDrawable);
            task.execute(url);
        }
    }

    public final void downloadIntoWithExtra(String url, ImageView imageView, int color, int opacity, float radius, boolean circular) {
        if (url == null)
            imageView.setImageDrawable(null);
        else if (cancelPotentialDownload(url, imageView)) {
            BitmapDownloaderTask task = new BitmapDownloaderTask(imageView, opacity, radius, circular, true);
            DownloadingDrawable downloadedDrawable = new DownloadingDrawable(task);
            imageView.setImageDrawable(downloadedDrawable);
            // Always produces a rounded drawable and passes the colour as the task's second
            // parameter.
            task.execute(url, String.valueOf(color));
        }
    }

    public final Bitmap getFromCache(String url) {
        Bitmap bitmap;
        synchronized (memoryCache) {
            bitmap = memoryCache.get(url);
            if (bitmap != null) {
                // Removing and putting again leaves the hit as the most recently used entry.
                memoryCache.remove(url);
                memoryCache.put(url, bitmap);
                return bitmap;
            }
        }

        // This check must stay before softCache.get, since ConcurrentHashMap throws on a null key
        // while memoryCache accepts one.
        if (url == null)
            return null;
        SoftReference<Bitmap> bitmapReference = softCache.get(url);
        if (bitmapReference != null) {
            bitmap = bitmapReference.get();
            if (bitmap != null) {
                return bitmap;
            } else {
                // A reference whose bitmap was collected is dropped, so the map keeps no empty
                // entries.
                softCache.remove(url);
            }
        }
        return null;
    }

    public void displayImage(String url, ImageView imageView, int opacity, int color) {
        displayImageWithCorner(url, imageView, opacity, color, false);
    }

    public void displayRoundedImage(String url, ImageView imageView, int opacity, boolean circular) {
        displayImageWithRadius(url, imageView, opacity, DisplayUtils.dpToPx(5.0f), circular);
    }

    public void displayImageWithCorner(String url, ImageView imageView, int opacity, int color, boolean circular) {
        displayImageWithCornerRadius(url, imageView, opacity, color, DisplayUtils.dpToPx(5.0f), circular);
    }

    public void displayImageWithCornerRadius(String url, ImageView imageView, int opacity, int color, float radius, boolean circular) {
        // clear the caches 10 seconds after the last request
        scheduleCacheClear();
        // check if image is in cache
        Bitmap bitmap = getFromCache(url);
        if (bitmap == null) {
            downloadIntoWithExtra(url, imageView, opacity, color, radius, circular);
        } else {
            // On a cache hit, any load for a different URL is cancelled so that it cannot
            // overwrite this image later.
            cancelPotentialDownload(url, imageView);

            Drawable drawable = new RoundedCornerDrawable(bitmap, radius, circular);
            // The opacity argument is what becomes the colour drawn behind the bitmap here.
            drawable.setColorFilter(opacity, PorterDuff.Mode.DST_OVER);
            imageView.setImageDrawable(drawable);
        }
    }

    public void displayImageWithRadius(String url, ImageView imageView, int opacity, float radius, boolean circular) {
        // clear the caches 10 seconds after the last request
        scheduleCacheClear();
        Bitmap bitmap = getFromCache(url);
        if (bitmap == null) {
            downloadInto(url, imageView, opacity, radius, circular, true);
        } else {
            cancelPotentialDownload(url, imageView);
            imageView.setImageDrawable(new RoundedCornerDrawable(bitmap, radius, circular));
        }
    }

    /**
     * Removing any pending clear before posting makes repeated calls push the clear back instead
     * of stacking several clears.
     */
    public final void scheduleCacheClear() {
        handler.removeCallbacks(clearCacheRunnable);
        handler.postDelayed(clearCacheRunnable, 10000);
    }

}// ImageLoader
