package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

/**
 * Utility class for manipulating files
 */
public class FilesUtils {


    /**
     * Sorted in the static block below, because binarySearch needs ascending order.
     */
    public final static int[] reservedChars = {34, 60, 62, 124, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16,
            17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 58, 42, 63, 92, 47};

    static {
        Arrays.sort(reservedChars);
    }


    /**
     * Save a base64 string to a specific file
     * @param image, the base64 string
     * @param destination, the destination file name (eg, data/myFile.png) without any path
     */
    public static void saveBase64ToFilesDir(String image, String destination) {

        byte[] fileContent = Base64.decode(image, Base64.NO_WRAP);
        FileOutputStream fileOutputStream;
        try {
            String log = "We saved file to " + destination;
            File gpxfile = new File(ColorcatchApplication.getAppContext().getFilesDir(), destination);
            // getParentFile is null when destination has no folder part, and the mkdirs call then
            // throws.
            gpxfile.getParentFile().mkdirs();
            gpxfile.createNewFile();
            // The stream is not closed if write throws, and the failure is only printed.
            fileOutputStream = new FileOutputStream(gpxfile);
            fileOutputStream.write(fileContent);
            fileOutputStream.flush();
            fileOutputStream.close();

        } catch (IOException e) {

            e.printStackTrace();
        }
    }

    public static void saveBase64ToPrivateFile(String image, String destination) {

        byte[] fileContent = Base64.decode(image, Base64.NO_WRAP);
        FileOutputStream fileOutputStream;
        try {
            String log = "We saved file to " + destination;
            fileOutputStream = ColorcatchApplication.getAppContext().openFileOutput(destination, Context.MODE_PRIVATE);
            fileOutputStream.write(fileContent);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {

            e.printStackTrace();
        }
    }

    /**
     * Writes a text in the specified file.
     * @param text
     * @param textFile
     */
    public static void writeTextFile(String text, File textFile){
        if ( !textFile.getParentFile().exists() ){
            textFile.getParentFile().mkdirs();
        }
        try {
            // The writer replaces any existing content, and IO errors are dropped without notice.
            Writer out = new BufferedWriter(new FileWriter(textFile));
            out.write(text);
            out.close();
        } catch (IOException e) {
            e.getMessage();
        }
    }

    /**
     * Checks if a file exists in the sandbox
     * @param filePath
     * @return true if the file exists on sandbox
     */
    public static boolean fileExistsInSandbox(String filePath) {
        try {
            // The opened stream is never closed; only whether the file opens is used.
            ColorcatchApplication.getAppContext().openFileInput(filePath);
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean assetExists(String filePath){
        Logger.logDebug(Log.VERBOSE,"FilesUtils", "We check if file " + filePath + " exists in assets",false);
        AssetManager assetManager = ColorcatchApplication.getAppContext().getAssets();
        try {
            // The stream is not closed, so every check leaves an asset stream open.
            InputStream inputStream = assetManager.open(filePath);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Removes all Windows reserved characters for folder naming in the string passed to the
     * Method.
     * [<ASCII 0,1,..31] [>,` /`, :`,`*`,`?`,`\`,`/`]
     *
     * @param name
     * @return
     */
    public static String removeReservedChars(String name) {
        StringBuilder cleanName = new StringBuilder();
        // len counts chars, since codePointAt takes a char index, and i steps over each whole
        // code point.
        int len = name.length();
        for (int i=0; i<len; ) {
            int c = name.codePointAt(i);
            i += Character.charCount(c);
            // A negative binarySearch result means the code point is not in the reserved list.
            if (Arrays.binarySearch(reservedChars, c) < 0) {
                cleanName.appendCodePoint(c);
            }
        }
        return cleanName.toString();
    }

    /**
     * Copy an asset file to a file in the device storage.
     *
     * @param fileInAssetsPath is the file path in the asset folder
     * @param targetFilePath can be only the name of the file or a full path from the root of the sandbox
     * @return the folder path of the file as string
     */
    public static String copyAssetToSandbox(@NonNull String fileInAssetsPath, @NonNull String targetFilePath) {
        Context context = ColorcatchApplication.getAppContext();
        // The destination folder mirrors the asset folder path inside the files dir and is built
        // before the separator is appended.
        File destDir = new File(context.getFilesDir(), fileInAssetsPath);
        File destDirFile = new File(destDir, targetFilePath);

        if (!fileInAssetsPath.endsWith(File.separator)) {
            fileInAssetsPath += File.separatorChar;
        }

        try {
            // The separator is added so the asset path joins cleanly even when the folder was
            // given without a trailing slash.
            InputStream inputStream = context.getAssets().open(fileInAssetsPath + targetFilePath);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            FileOutputStream outputStream = new FileOutputStream(destDirFile);
            byte[] buffer = new byte[1024];
            int sz = 0;
            while((sz = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, sz);
            }
            inputStream.close();
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            // Copy errors are swallowed, and the folder path is returned whether or not the copy
            // succeeded.
            String log = "Unable to copy file " + targetFilePath;
        }

        return destDir.getAbsolutePath() + File.separatorChar;
    }

    /**
     * Exports a sandbox file to the exports directory.
     *
     * @param sandboxFile to be exported
     * @param exportFileName saved name of the file in the exports directory
     * @return the exported file, or null on error
     */
    public static File exportSandboxFile(String sandboxFile, String exportFileName) {
        File exportDestination = null;
        try {
            Context context = ColorcatchApplication.getAppContext();
            InputStream in = context.openFileInput(sandboxFile);
            exportDestination = new File(FilesUtils.getExportsDir(context), exportFileName);
            OutputStream out = new FileOutputStream(exportDestination);
            byte[] buffer = new byte[1024];
            int sz = 0;
            while((sz = in.read(buffer)) != -1) {
                out.write(buffer, 0, sz);
            }
            in.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            String log = "Unkown exception when trying to copy sandbox file to export directory";
            Logger.logException(Log.ERROR, "FilesUtils", log, e, true);
            // Null signals failure to the caller, even when a partly written file is left behind.
            exportDestination = null;
        }
        return exportDestination;
    }

    /**
     * Exports a file saved in sandbox to External Storage (SD Card).
     *
     * @param sandboxFile
     */
    public static void exportToSdCard(String sandboxFile) {
        exportToSdCardAs(sandboxFile, sandboxFile);
    }

    public static void exportToSdCardAs(String sandboxFile, String externalFileName) {
        try {
            InputStream in = ColorcatchApplication.getAppContext().openFileInput(sandboxFile);
            // A fixed mount path under the app name, with parent folders created as needed.
            File externalDir = new File("/mnt/sdcard/Northwind Apps/" + ColorcatchApplication.getAppContext().getString(R.string.app_name));
            if (!externalDir.exists()) {
                externalDir.mkdirs();
            }
            File exportedFile = new File(externalDir, externalFileName);
            OutputStream out = new FileOutputStream(exportedFile);
            byte[] buffer = new byte[1024];
            int sz = 0;
            while((sz = in.read(buffer)) != -1) {
                out.write(buffer, 0, sz);
            }
            in.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            String log = "Unkown exception when trying to copy sandbox file to SD card";
            Logger.logException(Log.ERROR, "FilesUtils", log, e, true);
        }
    }

    /**
     * Copies a file to user Download directory, allows to save wished directory path in external storage.
     *
     * @param sandboxFile
     * @param externalFileName
     */
    public static void copyToDownloads(String sandboxFile, String externalFileName) {
        try {
            String log = "We try to copy " + sandboxFile + " to user download directory " + externalFileName;
            InputStream in = ColorcatchApplication.getAppContext().openFileInput(sandboxFile);
            File downloadFile = new File(FilesUtils.getDownloadsDir(), externalFileName);
            // Only a name with a slash gets its subfolders created, under the public Downloads
            // directory.
            if (!downloadFile.exists() && externalFileName.contains("/")) {
                File directory = new File(FilesUtils.getDownloadsDir(), externalFileName.substring(0, externalFileName.lastIndexOf("/")));
                if (!directory.exists()) {
                    log = "We try to create folders " + directory.getAbsolutePath();
                    directory.mkdirs();
                }
            }
            OutputStream out = new FileOutputStream(downloadFile);
            byte[] buffer = new byte[1024];
            int sz = 0;
            while((sz = in.read(buffer)) != -1) {
                out.write(buffer, 0, sz);
            }
            in.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            String log = "Unkown exception when trying to copy sandbox file to download directory";
            Logger.logException(Log.ERROR, "FilesUtils", log, e, true);
        }
    }
    /**
     * Download a file from the web to sandbox
     *
     * @param urlPath the url to the file
     */
    public static void downloadUrlToSandbox(String urlPath) {
        String log = "The url is : " + urlPath;
        try {
            URL url = new URL(urlPath);

            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();

            connection.setRequestMethod("GET");
            connection.connect();

            // The local file name is the text after the last separator in the URL, so the query
            // string is kept in it.
            OutputStream output = ColorcatchApplication.getAppContext().openFileOutput(urlPath.substring(urlPath.lastIndexOf(File.separator) + 1),
                    Context.MODE_PRIVATE);

            InputStream input = connection.getInputStream();

            byte[] buffer = new byte[1024];


            int byteCount = 0;
            // Reading stops at a return of 0 or less, so a 0-byte read ends the copy early.
            while ((byteCount = input.read(buffer)) > 0) {
                output.write(buffer, 0, byteCount);
            }

            output.close();

            input.close();
        } catch (MalformedURLException e) {
            Logger.logException(Log.ERROR, "FilesUtils", "MalformedURLException when trying to copy internet file to local sandbox", e, true);
        } catch (IOException e) {
            Logger.logException(Log.ERROR, "FilesUtils", "IOException when trying to copy internet file to local sandbox", e, true);
        } catch (Exception e) {
            String message = "Unkown exception when trying to copy internet file to local sandbox";
            Logger.logException(Log.ERROR, "FilesUtils", message, e, true);
        }
    }


    /**
     * Delete photo and all its related files. Photo related are :
     * - base photo
     * - photo color mask
     * - photo thumbnail
     * - photo actions
     *
     * @param photoPath
     */
    public static void deletePhotoFiles(String photoPath) {
        String log = "Photo to delete is : " + photoPath;
        // Each related file is named by a suffix on the same base path, and missing files are
        // skipped.
        File basePhoto = new File(photoPath + ".png");
        File colorMaskPhoto = new File(photoPath + "_mask.png");
        File thumbPhoto = new File(photoPath + "_thumb.png");
        File actions = new File(photoPath + "_actions.dat");

        if (basePhoto.exists()) {
            basePhoto.delete();
        }
        if (colorMaskPhoto.exists()) {
            colorMaskPhoto.delete();
        }
        if (thumbPhoto.exists()) {
            thumbPhoto.delete();
        }
        if (actions.exists()) {
            actions.delete();
        }
    }

    /**
     * Deletes file with name fileName in sandbox. Returns false if not deleted.
     * @param fileName
     * @return
     */
    public static boolean deleteSandboxFile(String fileName){
        return ColorcatchApplication.getAppContext().deleteFile(fileName);
    }

    /**
     * Deletes photo file with name fileName in sandbox. Returns false if not deleted.
     * @param fileName
     * @param deleteThumb
     * @return
     */
    public static boolean deletePhoto(String fileName, boolean deleteThumb){
        boolean deleted = false;
        if( !fileName.endsWith(".png") ){
            fileName += ".png";
        }
        deleted = FilesUtils.deleteSandboxFile(fileName);
        if(deleted && deleteThumb){
            // The thumbnail is tried only after the main photo was deleted, and the result
            // reflects the thumbnail.
            deleted = FilesUtils.deleteSandboxFile(fileName.replace(".png", "_thumb.png"));
        }
        return deleted;
    }

    /**
     * Duplicates file in sandbox.
     *
     * @param original original file name in sandbox for which we creates a copy
     * @param copy copy final file name in sandbox
     */
    public static void duplicateSandboxFile(String original, String copy) {
        try {
            InputStream in = ColorcatchApplication.getAppContext().openFileInput(original);
            OutputStream out = ColorcatchApplication.getAppContext().openFileOutput(copy, Context.MODE_PRIVATE);

            byte[] buff = new byte[1024];
            int read;
            // Runs until read returns -1; a 0-byte read just writes nothing.
            while ((read = in.read(buff)) > -1) {
                out.write(buff, 0, read);
            }
            in.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            String log = "Error occured when duplicating file from sandbox from " + original + " to " + copy;
            Logger.logException(Log.ERROR, "FilesUtils", log, e, true);
        }
    }

    public static File getExternalCacheDirOf(Context context) {
        return context.getExternalCacheDir();
    }

    /**
     * Returns the exports dir inside the files dir, creating it if needed
     *
     * @return the File of the exports dir
     */
    public static File getExportsDir(Context context) {
        File exportsDir = new File(context.getFilesDir(), "exports");
        if (!exportsDir.exists()) {
            exportsDir.mkdir();
        }
        return exportsDir;
    }

    /**
     * Creates a file in the exports directory.
     *
     * @param context the current activity context
     * @param exportFileName name of the file to create
     * @return the File created
     */
    public static File createExportFile(Context context, String exportFileName) {
        File exportsDir = FilesUtils.getExportsDir(context);
        // getExportsDir has already created the folder, so this second call does nothing.
        exportsDir.mkdir();
        File exportFile = new File(exportsDir, exportFileName);
        try {
            // A failure to create the file is dropped, and the File is still returned.
            exportFile.createNewFile();
        } catch (IOException e) {
            String log = "Unable to create new file " + exportFileName;
        }
        return exportFile;
    }

    public static String getFileProviderAuthority() {
        return ColorcatchApplication.getAppContext().getPackageName() + ".fileprovider";
    }


    public static File getDownloadsDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * Starts activity according to passed url.
     *
     * @param activity
     * @param urlString to be displayed, can be http://, mailto://, https://
     */
    public static void openUrl(Activity activity, String urlString) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setData(Uri.parse(urlString));
        activity.startActivity(sendIntent);
    }

    /**
     * Moves a file (copy + delete sandbox) to Downloads dir of user.
     *
     * @param file the file to move to Downloads dir of user
     * @param saveAs the full wished path and filename
     */
    public static void moveToDownloads(File file, String saveAs) {
        try {
            File downloadFile = new File(FilesUtils.getDownloadsDir(), saveAs);
            FileOutputStream out = new FileOutputStream(downloadFile);

            FileInputStream in = new FileInputStream(file);

            byte[] buff = new byte[1024];
            int read = 0;
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }

            in.close();
            // The source is deleted before out is flushed and closed, so a failed close loses the
            // data.
            file.delete();
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads an asset file from assetPath and returns as string
     * @param assetPath path of the asset file to read
     * @return
     */
    public static String readAssetAsString(String assetPath) {
        try {
            Context context = ColorcatchApplication.getAppContext();
            AssetManager assetManager = context.getAssets();
            InputStream is = assetManager.open(assetPath);
            // available() is taken as the full size, and one read call may fill only part of the
            // array.
            byte[] bytes = new byte[is.available()];
            is.read(bytes);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bos.write(bytes);
            bos.close();
            is.close();
            // The string is decoded with the platform default charset.
            return bos.toString();
        } catch (IOException e) {
            Logger.logError(Log.ERROR, "FilesUtils", "Unable to read asset file " + assetPath, e );
            return null;
        }
    }

    /**
     * Export database to SDCard
     */
    public static void backupDatabaseToSdCard() {
        Context context = ColorcatchApplication.getAppContext();
        // The copy runs only if the database is listed and its file exists.
        if ( Arrays.asList(context.databaseList()).contains("colorcatch-db")) {
            String currentDBPath = context.getDatabasePath("colorcatch-db").getPath();
            String backupDBPath = "colorcatch-db";
            File file = new File(currentDBPath);
            String pathLog = " testing db path " + currentDBPath;
            String existLog = " testing db exist " + file.exists();
            if (file.exists()) {
                OutputStream out = null;
                InputStream in = null;
                try {
                    File externalDir = new File(Environment.getExternalStorageDirectory().getPath()
                            + "/Northwind Apps/"
                            + context.getString(R.string.app_name));
                    if (!externalDir.exists()) {
                        externalDir.mkdirs();
                    }
                    // The backup overwrites any earlier copy with the same name.
                    out = new FileOutputStream(externalDir.getAbsolutePath() + "/" + backupDBPath);
                    in = new FileInputStream(currentDBPath);

                    byte[] buffer = new byte[1024];
                    int read = 0;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                } catch (Exception e) {
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                        if (in != null) {
                            in.close();
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    /**
     * Save a Bitmap object to the exports directory.
     *
     * @param bitmap the bitmap to save to the exports directory
     * @param saveAs the name of the image to be saved
     */
    public static void saveBitmapToExportsDir(Bitmap bitmap, String saveAs) {
        try {
            File saveFile = new File(FilesUtils.getExportsDir(ColorcatchApplication.getAppContext()), saveAs);
            String log = "Generating Photo file : " + saveFile.getAbsolutePath();
            OutputStream out = new FileOutputStream(saveFile);
            // PNG is lossless, so the quality value 80 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            String log = "Unable to save bitmap to external cache dir" + "\n" + e.getMessage();
        }
    }

    /**
     * Save the bitmap as PNG to the destination on the sandbox
     * @param bitmap
     * @param filePath
     */
    public static void saveBitmapToSandbox(Bitmap bitmap, String filePath) {
        try {
            String log = "We saved image to destination on sandbox " + filePath;
            OutputStream out = ColorcatchApplication.getAppContext().openFileOutput(filePath, Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            String log = "Error during the saved of image in sandbox" + e;
        }
    }

    /**
     * Saves the bitmap to filename to the sandbox
     * @param bitmap the bitmap to save
     * @param filename the bitmap file name, the extension will be added if necessary
     * @param generateThumbnail flag to generate thumb
     */
    public static void saveBitmapWithThumb(Bitmap bitmap, String filename, boolean generateThumbnail) {
        if( !filename.endsWith(".png") ){
            filename = filename + ".png";
        }
        FilesUtils.saveBitmapToSandbox(bitmap, filename);
        if (generateThumbnail) {
            // The thumbnail name comes from replacing .png, which also changes any earlier ".png"
            // in the name.
            FilesUtils.saveBitmapToSandbox(BitmapUtils.createThumbnail(bitmap), filename.replace(".png", "_thumb.png"));
        }
    }


    public static String getTexturesPath(){
        return "swatchs/textures/";
    }

}
