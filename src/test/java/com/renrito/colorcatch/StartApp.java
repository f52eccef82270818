/*
 * Runs the app without a screen under Robolectric. It starts the local LoginServer when its port
 * is free and launches SplashActivity. It then keeps idling the main looper until the current
 * activity starts another one, and builds that activity from the captured intent. When the chain
 * ends, it prints the visible texts of the last screen reached.
 */
package com.renrito.colorcatch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrito.colorcatch.gui.main.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.BindException;

import servers.LoginServer;

/**
 * The app's start command (see README): runs the launcher activity in Robolectric with the
 * stand-in servers on loopback, follows each started activity and prints the screen it reached.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        LoginServer server = null;
        try {
            server = LoginServer.start(LoginServer.DEFAULT_PORT, new File(LoginServer.DEFAULT_ACCOUNTS));
        } catch (BindException e) {
            System.out.println("port " + LoginServer.DEFAULT_PORT + " in use: signing in against the server there");
        }
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At most ten activity hops, so a chain of screens that keep starting each other cannot
        // run forever.
        for (int step = 0; step < 10; step++) {
            Intent next = null;
            // Each hop polls up to 100 times with 50 ms sleeps, about five seconds, so work on
            // other threads also has time to start the next activity.
            for (int i = 0; i < 100 && next == null; i++) {
                ShadowLooper.idleMainLooper();
                next = shadowOf(activity).getNextStartedActivity();
                if (next == null) Thread.sleep(50);
            }
            // When no activity was started in time, the current one is the screen to print.
            if (next == null) break;
            System.out.println("started " + next.getComponent().getClassName());
            // The activity is built with the captured intent, so its extras reach onCreate.
            activity = (Activity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        System.out.println("screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
        if (server != null) server.stop();
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with its whole subtree. Texts print
        // depth-first in child order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
