/*
 * The request code chosen at construction decides how doInBackground reads the picture. The uri
 * passed to execute is kept in a field so onPostExecute can hand it back with the bitmap. Every
 * failure, including an unknown request code or an activity that is gone before the background
 * step, ends in a null bitmap rather than an error path of its own.
 */
package com.renrito.colorcatch.gui.tasks;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.renrito.colorcatch.gui.main.BaseActivity;

import java.lang.ref.WeakReference;

import unnamed.BitmapUtils;

/**
 * Reads the picture chosen for a new photo, sampled down to the screen size: the camera picture
 * (1337), an image picked in another app (1338) or a built-in gallery asset given without its
 * extension (1343). Hands it to onImageSaved(bitmap, uri, requestCode, true); a null bitmap means
 * it could not be read.
 */
public class ViewPhotoTask extends AsyncTask<Uri, Void, Bitmap> {

    public final WeakReference<BaseActivity> activityRef;
    public final int requestCode;
    /**
     * Set in doInBackground; stays null when execute is called without a uri.
     */
    public Uri uri;

    public ViewPhotoTask(BaseActivity activity, int requestCode) {
        this.activityRef = new WeakReference<>(activity);
        this.requestCode = requestCode;
    }

    @Override
    public void onPreExecute() {
        BaseActivity activity = activityRef.get();
        if (activity != null) {
            activity.showProgressHud();
        }
    }

    @Override
    public Bitmap doInBackground(Uri... uris) {
        BaseActivity activity = activityRef.get();
        uri = uris.length > 0 ? uris[0] : null;
        if (activity == null) {
            return null;
        }
        switch (requestCode) {
            case 1337:
                return BitmapUtils.loadFromCamera(activity);
            case 1338:
                // Picking another app's image needs the uri; without one the result is null.
                return uri == null ? null : BitmapUtils.loadFromUri(activity, uri);
            case 1343: {
                // The longer screen side bounds both dimensions, so on a 1080 x 1920 screen the
                // limit is 1920 whichever way the picture is turned.
                int maxSize = Math.max(BitmapUtils.getDisplayWidth(activity), BitmapUtils.getDisplayHeight(activity));
                // The uri is an asset path without its extension: "gallery/flower" is tried as
                // "gallery/flower.jpg", then as "gallery/flower.png".
                Bitmap asset = BitmapUtils.loadAssetBitmap(uri + ".jpg", maxSize);
                if (asset == null) {
                    asset = BitmapUtils.loadAssetBitmap(uri + ".png", maxSize);
                }
                // The asset bitmap stays in the asset cache: painting works on its own copy
                return asset == null ? null : asset.copy(Bitmap.Config.ARGB_8888, true);
            }
            default:
                return null;
        }
    }

    @Override
    public void onPostExecute(Bitmap bitmap) {
        BaseActivity activity = activityRef.get();
        if (activity != null) {
            activity.dismissProgressHud();
            activity.onImageSaved(bitmap, uri, requestCode, true);
        }
    }
}
