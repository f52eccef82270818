package com.renrito.colorcatch.gui.colors;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.gui.main.BaseActivity;

/**
 * Activity to show a color sample full-screen.
 */
@SuppressLint("NewApi")
public class FullScreenColorSampleActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState);
		
		setContentView(R.layout.fullscreen_colorsample);
		
		ColorcatchApplication app = ColorcatchApplication.getInstance();
		
		// Without a current sample there is nothing to show, so the activity closes at once.
		if(!(app.workingColorSample != null)){
			finish();
			return;
		}
		
		TextView textViewRGB = (TextView)findViewById(R.id.textViewRGBProfile);
		TextView textViewCMYK = (TextView)findViewById(R.id.textViewCMYKProfile);
        // hide main color sample profile texts if there are no color profiles defined
        if(app.workingColorSample.getProfileEntry(1).getRgbProfile().equals("")
                && app.workingColorSample.getProfileEntry(1).getCmykProfile().equals("")){
            textViewRGB.setVisibility(View.GONE);
            textViewCMYK.setVisibility(View.GONE);
        }
        else{
            if(!app.workingColorSample.getProfileEntry(1).getRgbProfile().equals(""))
                textViewRGB.setText(getString(R.string.colorselect_rgb)+": "+app.workingColorSample.getProfileEntry(1).getRgbProfile());
            if(!app.workingColorSample.getProfileEntry(1).getCmykProfile().equals(""))
                textViewCMYK.setText(getString(R.string.colorselect_cmyk)+": "+app.workingColorSample.getProfileEntry(1).getCmykProfile());
        }
		
		
		final ColorSampleView colorSampleView = (ColorSampleView)findViewById(R.id.fullScreencolorSampleView);
		colorSampleView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// DOWN must be consumed so that UP is delivered; any tap closes the screen.
				if(event.getAction()==MotionEvent.ACTION_DOWN)
					return true;
				else if(event.getAction()==MotionEvent.ACTION_UP){
					FullScreenColorSampleActivity.this.finish();
					return true;
				}
				else
					return false;
			}
		});		
		
		colorSampleView.bindSample(app.workingColorSample);
	}

	@Override
	public void onStop(){
		super.onStop();

		// On tablets, and on phones not held in portrait (O and later), a configuration change
		// (rotation) recreates the activity, so it is kept open and no close result is sent.
		if((getResources().getBoolean(R.bool.is_tablet) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && isChangingConfigurations()){
			return;
		}
		else {
			// communicate to menu that this was closed on purpose
			Intent resultIntent = new Intent();
			resultIntent.putExtra("close",true); 
			// RESULT_CANCELED together with close=true tells the caller the screen was left on
			// purpose.
			setResult(Activity.RESULT_CANCELED, resultIntent);

			finish();
		}
	}
}
