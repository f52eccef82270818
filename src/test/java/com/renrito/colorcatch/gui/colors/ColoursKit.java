package com.renrito.colorcatch.gui.colors;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;

import com.renrito.amefird.R;
import com.renrito.colorcatch.datamodel.*;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** Drives the colour screens as a user does: main screen, My colours, the editor and its children. */
public final class ColoursKit {

    static ShadowActivity.IntentForResult request;

    public static void idle() throws InterruptedException {
        for (int i = 0; i < 4; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** The main screen showing My colours. */
    public static ColorcatchActivity myColors() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class); // started with the process on a device
        ColorcatchActivity main = Robolectric.buildActivity(ColorcatchActivity.class).setup().get();
        main.findViewById(R.id.myColorsTabButton).performClick();
        idle();
        return main;
    }

    /** The editor on a new sample (My colours "+"), with the colour of that cell of the first page when cell >= 0. */
    public static ColorSelectActivity editor(int cell) throws Exception {
        ColorcatchActivity main = myColors();
        main.findViewById(R.id.addItemButton).performClick();
        ColorSelectActivity editor = follow(main, ColorSelectActivity.class);
        if (cell >= 0) pickOnPage(editor, 0, cell);
        return editor;
    }

    /** Taps a cell of a shown swatch page; returns its colour. */
    public static SwatchColor pickOnPage(ColorSelectActivity editor, int page, int cell) throws Exception {
        GridView grid = editor.swatchPagesRecycler.getChildAt(page).findViewById(R.id.swatchPageGridView);
        SwatchColor shown = (SwatchColor) grid.getAdapter().getItem(cell);
        grid.performItemClick(grid.getChildAt(cell), cell, cell);
        idle();
        return shown;
    }

    public static void tab(ColorSelectActivity editor, int segment) throws Exception {
        editor.findViewById(segment).performClick();
        idle();
    }

    /** Builds the activity the last startActivityForResult asked for. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(from).getNextStartedActivityForResult()) != null) request = next;
        while (shadowOf(from).getNextStartedActivity() != null) { }
        T activity = Robolectric.buildActivity(type, request.intent).setup().get();
        idle();
        return activity;
    }

    /** Opens the screen for that intent and rotates it before anything is chosen; true when it stays open. */
    public static boolean keptOpenOnRotation(Class<? extends Activity> type, Intent intent) {
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        Activity turned = screen.get();
        screen.recreate();
        return !turned.isFinishing();
    }

    /** Hands the result the child set on finishing back to the activity that started it. */
    public static void returnTo(Activity parent, Activity child) throws Exception {
        shadowOf(parent).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    public static Intent started(Activity activity) {
        Intent last = null, next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) last = next;
        return last;
    }

    public static void touch(View view, int action, float x, float y) throws Exception {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        idle();
    }

    public static void yes() throws Exception {
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps the item of the latest list dialog that reads text. */
    public static void choose(String text) throws Exception {
        idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (text.equals(list.getItemAtPosition(i).toString())) list.performItemClick(null, i, i);
        }
        idle();
    }

    /** Colour names of a sample in order, "+texture" where one is set. */
    public static String names(ColorSample sample) {
        StringBuilder text = new StringBuilder();
        for (Color color : sample.getColors()) {
            SwatchColor swatchColor = color.resolveSwatchColor();
            text.append(text.length() > 0 ? "," : "").append(swatchColor == null ? "-" : swatchColor.getName());
            if (color.resolveTexture() != null) text.append('+').append(color.resolveTexture().getName());
        }
        return text.toString();
    }

    /** The texts shown in a view, joined by "|". */
    public static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String child = text(((ViewGroup) view).getChildAt(i));
            if (!child.isEmpty()) text.append(text.length() > 0 ? "|" : "").append(child);
        }
        return text.toString();
    }
}
