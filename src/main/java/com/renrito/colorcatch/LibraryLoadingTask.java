/*
 * Loads a named native library on an AsyncTask worker thread and passes a true or false outcome to
 * an optional listener. Load failures become false instead of propagating.
 */
package com.renrito.colorcatch;

import android.os.AsyncTask;
import android.util.Log;

import com.getkeepsafe.relinker.MissingLibraryException;
import com.getkeepsafe.relinker.ReLinker;

import unnamed.Logger;

/**
 * Loads a native library in the background through ReLinker and reports on the main thread
 * whether it could be loaded.
 */
public class LibraryLoadingTask extends AsyncTask<Void, Void, Boolean> {

    public interface LoadListener {
        void onLoadFinished(boolean loaded);
    }

    public final LoadListener listener;
    public final String libraryName;

    public LibraryLoadingTask(LoadListener listener, String libraryName) {
        this.listener = listener;
        this.libraryName = libraryName;
    }

    @Override
    public Boolean doInBackground(Void... params) {
        try {
            ReLinker.loadLibrary(ColorcatchApplication.getAppContext(), libraryName);
            return true;
        } catch (UnsatisfiedLinkError | MissingLibraryException e) {
            // A link failure and a library that ReLinker cannot find are both logged with their
            // cause and reported as false.
            Logger.log(Log.WARN, "LibraryLoadingTask", "Unable to load library " + libraryName, e);
            return false;
        }
    }

    @Override
    public void onPostExecute(Boolean loaded) {
        // With no listener the outcome is dropped.
        if (listener != null) {
            listener.onLoadFinished(loaded);
        }
    }
}
