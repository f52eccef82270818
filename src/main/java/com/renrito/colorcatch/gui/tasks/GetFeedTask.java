/*
 * The caller passes the parameters in the order url, user agent, mime type. doInBackground
 * downloads into a new export file and returns it. It returns null when the activity is gone or
 * the download fails, and onPostExecute then does nothing, so a failure shows no message. On
 * success the file is shared through the app's FileProvider with a read grant, because the viewing
 * app cannot open the private path itself.
 */
package com.renrito.colorcatch.gui.tasks;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.FilesUtils;
import unnamed.Logger;

/**
 * Downloads a file linked from a web page (url, user agent, mime type) into the exports folder and
 * opens it in an app that shows that type.
 */
public class GetFeedTask extends AsyncTask<String, Void, File> {

    public final WeakReference<Activity> activityRef;
    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs after it.
     */
    public String mimeType;

    public GetFeedTask(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public File doInBackground(String... params) {
        String url = params[0];
        mimeType = params[2];
        Activity activity = activityRef.get();
        if (activity == null) {
            return null;
        }
        // A url ending in "/report.pdf" gives "report.pdf"; a url without a path segment falls
        // back to "download".
        String fileName = Uri.parse(url).getLastPathSegment();
        File file = FilesUtils.createExportFile(activity, fileName != null ? fileName : "download");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("User-Agent", params[1]);
            try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int count;
                // Copies in 8 KB chunks and writes only count bytes, because a read may fill just
                // part of the buffer.
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
            }
            return file;
        } catch (IOException e) {
            Logger.logException(Log.ERROR, "GetFeedTask", "Unable to download " + url, e);
            return null;
        }
    }

    @Override
    public void onPostExecute(File file) {
        Activity activity = activityRef.get();
        if (file == null || activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(activity, FilesUtils.getFileProviderAuthority(), file), mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
