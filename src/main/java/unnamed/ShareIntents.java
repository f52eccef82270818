/*
 * Builds Android intents for sharing the app, a color sample, a photo or a whole project, mostly
 * by email. Images are rendered into the exports directory under fixed file names such as
 * color_sample_infos.png and photo_result.png, so calls overwrite each other's files. They are
 * attached as FileProvider content URIs with read permission. Most share intents start from
 * createShareAppIntent, whose HTML subject and body come from getEmailSubject and getEmailBody
 * through formatEmailText. Photo exports go through saveWatermarkedBitmap, and the project and
 * sample email builders read or replace the application's current photo and painting processor.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import androidx.core.content.FileProvider;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.Photo;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colorcatch.gui.projects.LocationEditActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rebus.permissionutils.PermissionEnum;

public class ShareIntents {

    /**
     * Sends multiple items as HTML text. Callers add the EXTRA_STREAM attachments, and the body
     * from getEmailBody is converted from HTML by DisplayUtils.
     */
    public static Intent createShareAppIntent() {
        Context context = ColorcatchApplication.getAppContext();
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);

        shareIntent.setType("text/html");

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, ShareIntents.getEmailSubject(context));
        shareIntent.putExtra(Intent.EXTRA_TEXT, DisplayUtils.fromHtml(ShareIntents.getEmailBody(context)));

        return shareIntent;
    }

    public static String formatEmailText(Context context, String text) {
        // The given text fills the subject template's placeholder; getEmailBody also passes its
        // body text through this same template.
        return context.getString(R.string.global_colorsample_email_subject, text);
    }

    public static String getEmailSubject(Context context) {
        String emailText = context.getString(R.string.app_name);
        return formatEmailText(context, emailText);
    }

    public static String getEmailBody(Context context) {
        String packageName = context.getPackageName();
        // Every .debug occurrence is removed so that a debug build links to the release package;
        // for example, a.b.debug becomes a.b.
        packageName = packageName.replace(".debug","");

        String appName = context.getString(R.string.app_name_full);
        // The link resource is filled with the package name and the full app name.
        String emailText = context.getString(R.string.app_playstore_link, packageName, appName);

        return formatEmailText(context, emailText);
    }

    /**
     * Creates an intent to pick an image, falling back to get content
     * @return a intent to launch
     */
    public static Intent createPickImageIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        PackageManager pckMgr = ColorcatchApplication.getAppContext().getPackageManager();

        if (intent.resolveActivity(pckMgr) == null) {
            // No activity accepts the pick action, replace it with get content
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // The type limits the content picker to images, since GET_CONTENT carries no
            // collection URI.
            intent.setType("image/*");
        }

        return intent;
    }


    /**
     * Creates an intent to send the given file.
     */
    public static Intent createSendFileIntent(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // The file is shared as a content URI from the app's FileProvider authority, and the flag
        // lets the receiving app read it.
        intent.putExtra(Intent.EXTRA_STREAM , FileProvider.getUriForFile(ColorcatchApplication.getAppContext(), FilesUtils.getFileProviderAuthority(), file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The MIME type is text/ plus the export extension with dots stripped, so an extension of
        // .abc gives text/abc.
        intent.setType("text/" + ColorcatchApplication.getAppContext().getString(R.string.exportExtension).replace(".",""));
        return intent;
    }

    /**
     * Save bitmap as JPEG in the exports directory (adds the watermark logo if enabled)
     * @param res Resources of the application
     * @param bitmap bitmap
     * @param imageName file name to be saved
     * @return Uri of generate file
     * @throws IOException if the file cannot be written
     */
    public static Uri saveWatermarkedBitmap(Resources res, Bitmap bitmap, String imageName) throws IOException {
        File file = new File(FilesUtils.getExportsDir(ColorcatchApplication.getAppContext()), imageName);

        // FileOutputStream replaces any existing file with the same name in the exports directory.
        OutputStream stream = new FileOutputStream(file);

        boolean add_watermark = res.getBoolean(R.bool.show_watermark);

        if (add_watermark) {
            BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
            bmpOptions.inScaled = true;
            // The logo resource is treated as high density (240 dpi) and scaled to the screen's
            // density while it is decoded.
            bmpOptions.inDensity = DisplayMetrics.DENSITY_HIGH;
            bmpOptions.inTargetDensity = res.getDisplayMetrics().densityDpi;
            Bitmap src = BitmapFactory.decodeResource(res, R.drawable.logo_watermark, bmpOptions);

            // Keep logo logical aspect ratio
            float ratioBitmapSize = (float) src.getWidth() / res.getDimension(R.dimen.email_color_logo_size);

            int watermark_padding = (int) res.getDimension(R.dimen.watermark_padding_in_image);

            // Dividing both sides by the same ratio keeps the aspect ratio. A decoded logo of 300
            // by 120 pixels with a 150-pixel logo dimension gives a ratio of 2 and a 150 by 60
            // watermark.
            Bitmap scaledWatermark = BitmapUtils.scaleBitmap(src, (int) ((float) src.getWidth() / ratioBitmapSize), (int) ((float) src.getHeight() / ratioBitmapSize));

            Bitmap watermarkedBitmap = BitmapUtils.addWatermark(watermark_padding, bitmap, scaledWatermark);

            // Compressed as JPEG at quality 80 in both branches, regardless of the extension in
            // imageName.
            watermarkedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            stream.close();

            // Only the watermarked and scaled copies are recycled here; the caller's bitmap is
            // not.
            BitmapUtils.recycle(watermarkedBitmap, scaledWatermark);
        } else {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            stream.close();
        }

        // Returns a FileProvider content URI for the written file.
        return FileProvider.getUriForFile(ColorcatchApplication.getAppContext(), FilesUtils.getFileProviderAuthority(), file);
    }

    /**
     * Allow the user to edit the location data of project
     * @param activity activity
     */
    public static void openLocationEdit(BaseActivity activity) {
        Intent intent = new Intent(activity, LocationEditActivity.class);
        // The result comes back to the activity's onActivityResult with request code 1342.
        activity.startActivityForResult(intent , 1342);
    }

    public static Intent createSampleShareIntent(ColorSample sample) {
        Context context = ColorcatchApplication.getAppContext();
        File exportsDir = FilesUtils.getExportsDir(context);
        File outFile = new File(exportsDir, "color_sample_infos.png");

        // The old infos image is deleted first, so the URI below points to the file that
        // saveSampleInfosImage regenerates at the same path.
        if (outFile.exists()) {
            outFile.delete();
        }

        ColorSampleUtils.saveSampleInfosImage(sample, false);
        ArrayList<Uri> imageUris = new ArrayList<Uri>();

        imageUris.add(FileProvider.getUriForFile(context, FilesUtils.getFileProviderAuthority(), outFile));

        ColorcatchApplication app = ColorcatchApplication.getInstance();

        // A photo is attached only when the app holds a current bitmap or the sample has an image
        // URL. The in-memory bitmap is preferred, and the file at imageURL plus .png is the
        // fallback.
        if(app.currentBitmap != null || StringUtils.isNotEmpty(sample.getImageURL())) {
            outFile = new File(exportsDir, "photo_result.png");
            Bitmap currentBitmap = app.currentBitmap;

            if(currentBitmap == null) {
                currentBitmap = BitmapUtils.loadBitmap(sample.getImageURL() + ".png");
            }

            if(sample.getImageURL() == null) {
                // A sample without an image URL gets one built from the infos file name and the
                // current time in milliseconds; the sample is not saved here.
                sample.setImageURL("color_sample_infos.png" + new Date().getTime());
            }

            // The photo is written as photo_result.png, the same file that outFile now points to.
            FilesUtils.saveBitmapToExportsDir(currentBitmap, "photo_result.png");

            imageUris.add(FileProvider.getUriForFile(context, FilesUtils.getFileProviderAuthority(), outFile));
        }

        Intent shareIntent = createShareAppIntent();

        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // putParcelableArrayListExtra returns the same intent, so the share intent is returned
        // with all the URIs.
        return shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
    }

    /**
     * Builds a single-attachment send intent for a watermarked photo and, when an installed
     * activity matches compareMail, pins the intent to that activity's package. compareMail is
     * compared against lowercased package and activity names, so it only matches when it is
     * lowercase.
     */
    public static Intent createSharePhotoIntent(ColorSample cs, String compareMail, Bitmap bitmap) {

        ColorSampleUtils.saveSampleInfosImage(cs, false);

        Uri imageUri = null;

        Context context = ColorcatchApplication.getAppContext();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("*/*");
        // The email subject goes into EXTRA_TEXT here, not into EXTRA_SUBJECT.
        shareIntent.putExtra(Intent.EXTRA_TEXT, getEmailSubject(context));

        try {
            Resources resources = context.getResources();

            // If saving fails, neither the stream nor the permission flag is added, and the intent
            // is still returned.
            imageUri = saveWatermarkedBitmap(resources, bitmap, "photo_result.png");

            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (Exception e) {
            // The photo is not attached if it cannot be saved
        }

        // Target the app whose package or activity name contains the given text
        final List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(shareIntent, 0);
        if (!activities.isEmpty()) {
            for (final ResolveInfo app : activities) {
                // The loop does not stop at the first match, so with several matching activities
                // the last one's package is set; with none, the intent stays untargeted.
                if (app.activityInfo.packageName.toLowerCase().contains(compareMail) || app.activityInfo.name.toLowerCase().contains(compareMail)) {
                    String pkgName = app.activityInfo.packageName;
                    String msg = "PackageName for sharing = " + pkgName;
                    shareIntent.setPackage(app.activityInfo.packageName);
                }
            }
        }

        return shareIntent;
    }


    /**
     * Attaches the sample infos image, the painted result from the app's painting processor and
     * the original current photo, each saved through saveWatermarkedBitmap. app.currentPhoto and
     * app.paintingProcessor must both be set, since both are dereferenced.
     */
    public static Intent createSampleEmailIntent(ColorSample sample) {
        Context context = ColorcatchApplication.getAppContext();
        Resources res = context.getResources();

        File file = new File(FilesUtils.getExportsDir(context), "color_sample_infos.png");

        if (file.exists()) {
            file.delete();
        }

        ColorSampleUtils.saveSampleInfosImage(sample, false);

        ArrayList<Uri> imageUris = new ArrayList<Uri>();

        // The infos image is attached only if saveSampleInfosImage actually produced the file.
        if (file.exists()) {
            imageUris.add(FileProvider.getUriForFile(context, FilesUtils.getFileProviderAuthority(), file));
        }

        ColorcatchApplication app = ColorcatchApplication.getInstance();
        PaintingProcessor paintingProcessor = app.paintingProcessor;

        // Rewind the rendered pixels before copying them
        ((Buffer) paintingProcessor.renderPixels).rewind();

        Bitmap result = Bitmap.createBitmap(paintingProcessor.width, paintingProcessor.height, app.currentPhoto.bitmap.getConfig());
        // copyPixelsFromBuffer reads from the buffer's current position, which is why the buffer
        // is rewound first. The buffer must hold width times height pixels; for example, 100 by 50
        // in ARGB_8888 needs 20000 bytes.
        result.copyPixelsFromBuffer(paintingProcessor.renderPixels);

        final String fileNamePhotoResult = "photo_result.png";
        final String fileNamePhotoOrigin = "photo_origin.png";

        try {
            imageUris.add(saveWatermarkedBitmap(res, result, fileNamePhotoResult));
        } catch (Exception e) {
            // The attachment is skipped if it cannot be saved
        }

        // The temporary result bitmap is freed once it has been written, and this line is reached
        // even when saving failed.
        BitmapUtils.recycle(result); // Cleanup

        try {
            imageUris.add(saveWatermarkedBitmap(res, app.currentPhoto.bitmap, fileNamePhotoOrigin));
        } catch (Exception e) {
            // The attachment is skipped if it cannot be saved
        }

        Intent intent = createShareAppIntent();
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The chooser is built only to query which activities can handle the intent; the method
        // returns the plain intent, not the chooser.
        Intent shareIntent = Intent.createChooser(intent, app.getString(R.string.global_send_by_email));

        List<ResolveInfo> resInfoList = ColorcatchApplication.getAppContext().getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;

            for (Uri uri : imageUris) {
                // Read access to every attachment is granted explicitly to each resolved package,
                // in addition to the flag on the intent.
                ColorcatchApplication.getAppContext().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }

        // Attachments are added after the grants, because the grant loop only needed the URIs, not
        // the extra.
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);

        return intent;
    }

    /**
     * Builds an HTML email for a project: the name, address, contact details and notes, followed
     * by attachments. These are one infos image per sample and per photo, each photo's painted
     * result and original, and the voice note when there is one.
     */
    public static Intent createProjectEmailIntent(Project project) {
        Context context = ColorcatchApplication.getAppContext();
        String emailContent = "";
        String htmlLine = "<h1>" + project.getName() + "</h1>";

        emailContent += htmlLine;

        if (project.getFormattedAddress() != null) {
            String address = project.getFormattedAddress();

            // Line breaks in the address become br tags so the HTML body keeps them.
            htmlLine = "<p>" + address.replace("\n", "<br>") + "<br><br></p>";

            emailContent += htmlLine;
        }

        if (project.getContactId() != null) {
            String contactDetail = "";
            // Contact details are looked up only when READ_CONTACTS is granted; otherwise
            // contactDetail stays empty and adds nothing.
            if (PermissionChecker.isGranted(context, PermissionEnum.READ_CONTACTS)) {
                contactDetail = ContactUtils.getContactDetails(project.getContactId());
            }

            if (StringUtils.isNotEmpty(contactDetail)) {
                contactDetail = "<h2>" + context.getResources().getString(R.string.project_contact) + "</h2><p><b>" + contactDetail + "</b><br><br></p>";
            }

            emailContent += contactDetail;
        }

        if (project.getNotes() != null) {
            String title = context.getResources().getString(R.string.global_note);
            String note = project.getNotes();

            htmlLine = "<h2>" + title + "</h2><p>" + note + "<br><br></p>";

            emailContent += htmlLine;
        }

        final List<Photo> photos;
        photos = project.getPhotos();

        final int nbPhoto = photos.size();
        ArrayList<Uri> imageUris = new ArrayList<Uri>();

        File exportsDir = FilesUtils.getExportsDir(ColorcatchApplication.getAppContext());
        final String fileName = "color_sample_infos.png";

        int imageNumber = 1;
        for (ColorSample swatch : project.getColorSamples()) {
            // Each image is generated into the shared infos file and then renamed to a numbered
            // name: the first sample gives color_sample_infos_1.png, the second _2, and so on.
            File file_tmp = new File(exportsDir, "color_sample_infos.png");
            File file = new File(exportsDir, fileName.replace(".png", "_" + imageNumber + ".png"));

            if (file_tmp.exists()) {
                file_tmp.delete();
            }

            ColorSampleUtils.saveSampleInfosImage(swatch, false);
            file_tmp.renameTo(file);
            // The number advances even when no file was produced, so the numbering can have gaps.
            imageNumber += 1;

            if (file.exists()) {
                imageUris.add(FileProvider.getUriForFile(ColorcatchApplication.getAppContext(), FilesUtils.getFileProviderAuthority(), file));
            }
        }

        for (int i = 0; i < nbPhoto; i++) {
            Photo photo = photos.get(i);
            File file_tmp = new File(exportsDir, "color_sample_infos.png");
            // Photo images are named after the photo, so a photo named kitchen gives
            // color_sample_infos_kitchen.png, and photos with the same name share one file.
            File file = new File(exportsDir, fileName.replace(".png", "_" + photo.getName() + ".png"));

            if (file_tmp.exists()) {
                file_tmp.delete();
            }

            ColorSampleUtils.saveSampleInfosImage(photo.getMaskColorSample(), false);
            file_tmp.renameTo(file);

            if (file.exists()) {
                imageUris.add(FileProvider.getUriForFile(ColorcatchApplication.getAppContext(), FilesUtils.getFileProviderAuthority(), file));
            }

            // Load the photo and its mask
            ColorcatchApplication app = ColorcatchApplication.getInstance();

            // The app-wide current photo and painting processor are replaced for each photo and
            // stay set to the last photo after the method returns.
            app.currentPhoto = photo;

            BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
            bmpOptions.inJustDecodeBounds = false;
            bmpOptions.inScaled = false;
            bmpOptions.inMutable = true;
            // Decoded unscaled, mutable and in ARGB_8888, so the bitmaps keep the stored files'
            // pixel sizes.
            bmpOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;


            // Both the image and its _mask.png file must exist in the files directory, because the
            // decoded bitmaps are copied without a null check.
            Bitmap bitmap = BitmapFactory.decodeFile(context.getFilesDir().getAbsolutePath() + File.separator + app.currentPhoto.getImageUrl() + ".png", bmpOptions);
            app.currentPhoto.bitmap = bitmap.copy(bitmap.getConfig(), true);
            Bitmap maskBitmap = BitmapFactory.decodeFile(context.getFilesDir().getAbsolutePath() + File.separator + app.currentPhoto.getImageUrl() + "_mask.png", bmpOptions);
            app.currentPhoto.maskBitmap = maskBitmap.copy(maskBitmap.getConfig(), true);
            app.paintingProcessor = new PaintingProcessor();
            app.workingColorPos = 1;
            app.currentPhoto.clearActionsFile();
            // Colors are loaded and the rendering refreshed, in this order, before renderPixels is
            // copied below.
            app.paintingProcessor.loadColors();
            app.paintingProcessor.refreshAll();

            PaintingProcessor paintingProcessor = app.paintingProcessor;

            // Rewind the rendered pixels before copying them
            ((Buffer) paintingProcessor.renderPixels).rewind();

            Bitmap result = Bitmap.createBitmap(paintingProcessor.width, paintingProcessor.height, app.currentPhoto.bitmap.getConfig());
            result.copyPixelsFromBuffer(paintingProcessor.renderPixels);

            final String fileNamePhotoResult = "photo_result.png".replace(".png", "_" + photo.getName() + ".png");
            final String fileNamePhotoOrigin = "photo_origin.png".replace(".png", "_" + photo.getName() + ".png");

            try {
                imageUris.add(saveWatermarkedBitmap(context.getResources(), result, fileNamePhotoResult));
            } catch (Exception e) {
                // The attachment is skipped if it cannot be saved
            }

            // The decoded originals can be freed because currentPhoto holds its own copies;
            // currentPhoto.bitmap is still needed for the origin file next.
            BitmapUtils.recycle(result, bitmap, maskBitmap);

            try {
                imageUris.add(saveWatermarkedBitmap(context.getResources(), app.currentPhoto.bitmap, fileNamePhotoOrigin));
            } catch (Exception e) {
                // The attachment is skipped if it cannot be saved
            }
        }

        // Add voice note if available
        if (project.getVoiceNoteURL() != null && !"".equals(project.getVoiceNoteURL())) {
            // The voice note is exported to a shareable file and is attached only if the export
            // returned a file.
            File audioFile = FilesUtils.exportSandboxFile(project.getVoiceNoteURL(), project.getVoiceNoteURL());
            if (audioFile != null) {
                Uri audioUri = FileProvider.getUriForFile(ColorcatchApplication.getAppContext(), FilesUtils.getFileProviderAuthority(), audioFile);
                imageUris.add(audioUri);
            }
        }
        Intent shareIntent = createShareAppIntent();
        // EXTRA_TEXT is replaced so that the project HTML comes before the standard body set by
        // createShareAppIntent.
        shareIntent.putExtra(Intent.EXTRA_TEXT, DisplayUtils.fromHtml(emailContent + getEmailBody(context)));
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return shareIntent;
    }
}
