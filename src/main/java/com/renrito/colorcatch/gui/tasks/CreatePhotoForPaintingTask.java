/*
 * Runs in three steps: onPreExecute shows the progress hud, doInBackground builds and stores the
 * photo, and onPostExecute hands over to the activity. State is shared through
 * ColorcatchApplication. The task reads currentProject, which must be set before execute, and
 * leaves the finished photo in currentPhoto before the activity is told. The activity is held
 * weakly, so the UI steps are skipped when it is gone, while the background work still completes.
 */
package com.renrito.colorcatch.gui.tasks;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.Photo;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.gui.main.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

import unnamed.BitmapUtils;
import unnamed.FilesUtils;
import unnamed.HarmonyGenerator;

/**
 * Adds the bitmap to the current project as a new photo: image, blank mask and thumbnail files,
 * a palette sample and a five-color mask sample. The photo becomes the current photo, ready for
 * painting, and the activity gets onImageCaptured(2). A built-in gallery picture (uri given)
 * names the photo after its file.
 */
public class CreatePhotoForPaintingTask extends AsyncTask<Bitmap, Void, Void> {

    public final WeakReference<BaseActivity> activityRef;
    /**
     * Null for pictures that are not from the built-in gallery; the photo name is then left as
     * Photo.createForProject set it.
     */
    public final Uri uri;

    public CreatePhotoForPaintingTask(BaseActivity activity, Uri uri) {
        this.activityRef = new WeakReference<>(activity);
        this.uri = uri;
    }

    @Override
    public void onPreExecute() {
        BaseActivity activity = activityRef.get();
        if (activity != null) {
            activity.showProgressHud();
        }
    }

    @Override
    public Void doInBackground(Bitmap... bitmaps) {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        Project project = app.currentProject;
        // The painting buffers read 4 bytes per pixel
        Bitmap image = bitmaps[0].getConfig() == Bitmap.Config.ARGB_8888 && bitmaps[0].isMutable()
                ? bitmaps[0] : bitmaps[0].copy(Bitmap.Config.ARGB_8888, true);

        // getImageUrl of this photo is the common base of all three file names written below.
        Photo photo = Photo.createForProject(project);
        photo.setProject(project);
        // A uri whose last path segment is "sunset" names the photo "sunset"; no uri, or one
        // without a path segment, keeps the default name.
        if (uri != null && uri.getLastPathSegment() != null) {
            photo.setName(uri.getLastPathSegment());
        }

        // The blank mask has the image's exact width and height, so mask and image pixels line up
        // one to one.
        Bitmap mask = BitmapUtils.createMaskBitmap(image.getWidth(), image.getHeight());
        FilesUtils.saveBitmapWithThumb(image, photo.getImageUrl() + ".png", false);
        FilesUtils.saveBitmapWithThumb(mask, photo.getImageUrl() + "_mask.png", false);
        FilesUtils.saveBitmapWithThumb(BitmapUtils.createThumbnail(image), photo.getImageUrl() + "_thumb.png", false);

        // Same samples as ColorcatchApplication.updateProjectSamples gives a photo without any
        Date now = new Date();
        ColorSample colorSample = new ColorSample();
        colorSample.setCreationDate(now);
        colorSample.setHarmonyType(2);
        colorSample.initColors();
        HarmonyGenerator.refreshHarmony(colorSample, HarmonyGenerator.getCustomHarmonyName(colorSample.getColorCount()), false);
        ColorSample maskSample = new ColorSample();
        maskSample.setCreationDate(now);
        // copyFrom runs first and the harmony type is set again after it, so the mask sample is
        // type 2 whatever copyFrom brought over.
        maskSample.copyFrom(colorSample);
        maskSample.setHarmonyType(2);
        // masks always have 5 colors
        HarmonyGenerator.refreshHarmony(maskSample, HarmonyGenerator.getCustomHarmonyName(5), true);
        photo.setColorSample(colorSample);
        photo.setMaskColorSample(maskSample);
        photo.save(app.daoSession);

        project.resetPhotos();
        project.setModificationDate(now);
        project.save();

        // The bitmaps stay on the photo in memory, so painting can start without reading the files
        // back, and the empty action list starts it with no history.
        photo.bitmap = image;
        photo.maskBitmap = mask;
        photo.actions = new ArrayList<>();
        // Set in the background step, which AsyncTask finishes before onPostExecute, so
        // onImageCaptured finds the new photo already current.
        app.currentPhoto = photo;
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        BaseActivity activity = activityRef.get();
        if (activity != null) {
            activity.dismissProgressHud();
            // 2: the photo is loaded, painting can open at once
            activity.onImageCaptured(2);
        }
    }
}
