/*
 * Works on ColorcatchApplication.currentPhoto, which must be set before execute. Both bitmaps are
 * read at full size in the background, and the photo's bitmap, mask and action fields are filled
 * only once the image has loaded. The task returns false without touching the photo when there is
 * no current photo or its image file cannot be read. onPostExecute dismisses the hud and passes
 * that flag straight to the activity.
 */
package com.renrito.colorcatch.gui.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Photo;
import com.renrito.colorcatch.gui.main.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.BitmapUtils;

/**
 * Loads the current photo for painting: its image "<imageUrl>.png" and mask "<imageUrl>_mask.png"
 * from the app files (a blank mask when there is none yet) and an empty action list. Tells the
 * activity through onSaveStateChanged(success).
 */
public class LoadWorkingPhotoTask extends AsyncTask<Void, Void, Boolean> {

    public final WeakReference<BaseActivity> activityRef;

    public LoadWorkingPhotoTask(BaseActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onPreExecute() {
        BaseActivity activity = activityRef.get();
        if (activity != null) {
            activity.showProgressHud();
        }
    }

    @Override
    public Boolean doInBackground(Void... params) {
        Photo photo = ColorcatchApplication.getInstance().currentPhoto;
        if (photo == null) {
            return false;
        }
        // Full size: painting saves this bitmap back as the photo image
        Bitmap image = BitmapUtils.loadFileBitmap(photo.getImageUrl() + ".png", 0);
        if (image == null) {
            return false;
        }
        // A missing or unreadable mask file is not an error: a blank mask of the image's size
        // takes its place.
        Bitmap mask = BitmapUtils.loadFileBitmap(photo.getImageUrl() + "_mask.png", 0);
        if (mask == null) {
            mask = BitmapUtils.createMaskBitmap(image.getWidth(), image.getHeight());
        }
        photo.bitmap = image;
        photo.maskBitmap = mask;
        photo.actions = new ArrayList<>();
        return true;
    }

    @Override
    public void onPostExecute(Boolean success) {
        BaseActivity activity = activityRef.get();
        if (activity != null) {
            activity.dismissProgressHud();
            // False is passed on as well, so the activity also hears of failures.
            activity.onSaveStateChanged(success);
        }
    }
}
