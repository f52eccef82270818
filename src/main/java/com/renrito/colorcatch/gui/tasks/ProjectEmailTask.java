/*
 * All the e-mail building runs in doInBackground through ShareIntents.createProjectEmailIntent,
 * between showing and dismissing the progress hud. The activity is held weakly, and the chooser
 * starts only if the activity still exists.
 */
package com.renrito.colorcatch.gui.tasks;

import android.content.Intent;
import android.os.AsyncTask;

import com.renrito.amefird.R;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.gui.main.BaseActivity;

import java.lang.ref.WeakReference;

import unnamed.ShareIntents;

/**
 * Builds the project e-mail (text, sample images, rendered photos, voice note) in the background,
 * then lets the user choose the mail app.
 */
public class ProjectEmailTask extends AsyncTask<Void, Void, Intent> {

    public final WeakReference<BaseActivity> activityRef;
    /**
     * Held strongly, unlike the activity, because the background step needs it even if the
     * activity goes away.
     */
    public final Project project;

    public ProjectEmailTask(BaseActivity activity, Project project) {
        this.activityRef = new WeakReference<>(activity);
        this.project = project;
    }

    @Override
    public void onPreExecute() {
        BaseActivity activity = activityRef.get();
        if (activity != null) {
            activity.showProgressHud();
        }
    }

    @Override
    public Intent doInBackground(Void... params) {
        return ShareIntents.createProjectEmailIntent(project);
    }

    @Override
    public void onPostExecute(Intent intent) {
        BaseActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        activity.dismissProgressHud();
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.global_send_by_email)));
    }
}
