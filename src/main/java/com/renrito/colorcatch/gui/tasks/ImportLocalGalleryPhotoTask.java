/*
 * doInBackground opens the given asset path and runs it through a SAX parser with a
 * ProjectImportHandler, which does the importing as it reads. The task's result is the handler's
 * last photo, or null when opening or parsing throws. onPostExecute acts only if the activity
 * still exists: it dismisses the hud, then either makes the photo current and reports it or shows
 * the image error.
 */
package com.renrito.colorcatch.gui.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Photo;
import com.renrito.colorcatch.gui.main.BaseActivity;

import java.io.InputStream;
import java.lang.ref.WeakReference;

import javax.xml.parsers.SAXParserFactory;

import unnamed.ImageHelper;
import unnamed.Logger;
import unnamed.ProjectImportHandler;

/**
 * Imports a built-in gallery document (an exchange document in the assets, with the photo, its
 * mask and colors) into the current project. The imported photo becomes the current photo and the
 * activity gets onImageCaptured(1), which loads it for painting.
 */
public class ImportLocalGalleryPhotoTask extends AsyncTask<String, Void, Photo> {

    public final WeakReference<BaseActivity> activityRef;

    public ImportLocalGalleryPhotoTask(BaseActivity activity) {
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
    public Photo doInBackground(String... assetPaths) {
        ProjectImportHandler handler = new ProjectImportHandler();
        // The path is relative to the app's assets; try-with-resources closes the stream whether
        // parsing succeeds or throws.
        try (InputStream input = ColorcatchApplication.getAppContext().getAssets().open(assetPaths[0])) {
            SAXParserFactory.newInstance().newSAXParser().parse(input, handler);
        } catch (Exception e) {
            Logger.log(Log.ERROR, "ImportLocalGalleryPhotoTask", "Unable to import " + assetPaths[0], e);
            return null;
        }
        // A null photo here takes the same error path in onPostExecute as a failed parse.
        return handler.getLastPhoto();
    }

    @Override
    public void onPostExecute(Photo photo) {
        BaseActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        activity.dismissProgressHud();
        if (photo != null) {
            // Set before onImageCaptured(1) so the activity finds the imported photo as the
            // current one.
            ColorcatchApplication.getInstance().currentPhoto = photo;
            activity.onImageCaptured(1);
        } else {
            ImageHelper.showImageError(activity);
        }
    }
}
