/*
 * Finishes as soon as it is created by calling onBackPressed, so it shows nothing.
 */
package com.renrito.colorcatch.gui.main;

import android.app.Activity;
import android.os.Bundle;

public class EmptyActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.onBackPressed();
    }

}
