/*
 * Collects a device serial number and password, stores both in the application state and returns
 * RESULT_OK or RESULT_CANCELED to the caller. onCreate picks the intro message from the "viewType"
 * intent extra and, in modes other than 3, prefills the serial. onKeyUp validates both fields when
 * Enter is released and saves them, or shows an error dialog whose OK button puts focus and the
 * keyboard back on the empty field. onResume shows the soft keyboard and onPause hides it.
 */
package com.renrito.colorcatch.gui.global;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.gui.main.BaseActivity;

import unnamed.StringUtils;

public class ColorcatchPassRequestActivity extends BaseActivity
{

	/**
	 * Both fields are assigned in onCreate and read by onKeyUp and onResume; onResume checks them
	 * for null before use.
	 */
	public EditText serialEditText;
	public EditText passEditText;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.colorcatch_pass_request);

		TextView passRequestTitleTextView = (TextView) findViewById(R.id.passRequestTitleTextView);
		// The title string carries a %@ placeholder that is replaced by the app name; case 1 fills
		// its message the same way with the full app name.
		passRequestTitleTextView.setText(getString(R.string.colorcatch_manager_pass_req_title).replace("%@",
				getString(R.string.app_name)));

		// A missing extra defaults to 0, the standard intro; a value outside 0 to 3 matches no
		// case and leaves the message view as the layout defines it.
		int viewType = getIntent().getIntExtra("viewType", 0);

		TextView passMessageTextView = (TextView) findViewById(R.id.passMessageTextView);

		switch (viewType)
		{
			case 0:
				passMessageTextView.setText(R.string.colorcatch_manager_pass_request_intro);
				break;

			case 1:
				passMessageTextView.setText(getString(R.string.colorcatch_first_connection_succesfull).replace("%@",
						getString(R.string.app_name_full)));
				break;

			case 2:
				passMessageTextView.setText(R.string.colorcatch_manager_pass_failed_user_advise);
				break;

			case 3:
				passMessageTextView.setText(R.string.main_user_and_pass_request_intro);
				break;
		}

		serialEditText = (EditText) findViewById(R.id.colorcatchSerialEditText);
		// Outside mode 3 the serial comes from the live USB connection state while USB is active,
		// otherwise from the serial saved in application state. In mode 3 the field is explicitly
		// enabled instead, and onResume uses that enabled flag to choose which field gets the
		// keyboard.
		if (viewType != 3)
		{
			String catcherSerial;
			if (ColorcatchApplication.getInstance().isUsbActive)
				catcherSerial = ColorcatchApplication.getInstance().nanoConnection.nanoState.getSerial();
			else
				catcherSerial = ColorcatchApplication.getInstance().applicationState.getColorcatchSN();
			serialEditText.setText(catcherSerial);
		}
		else
			serialEditText.setEnabled(true);
		passEditText = (EditText) findViewById(R.id.colorcatchPassEditText);

		Button cancelButton = (Button) findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Setting the result before finish() is what lets the caller see a cancellation
				// rather than a missing result.
				ColorcatchPassRequestActivity.this.setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		String t = "**** On Key Up **** keycode = " + keyCode;

		// Serial is checked before password, so with both empty only the serial error appears;
		// with the serial filled and the password empty, the password dialog appears and OK
		// refocuses the password field.
		if (keyCode == KeyEvent.KEYCODE_ENTER)
		{
			if (StringUtils.isNotEmpty(serialEditText.getText().toString()))
			{
				if (StringUtils.isNotEmpty(passEditText.getText().toString()))
				{
					ColorcatchApplication.getInstance().applicationState.setColorcatchSN(serialEditText.getText().toString());
					ColorcatchApplication.getInstance().applicationState.setColorcatchPass(passEditText.getText().toString());
					// update() runs after both setters, so both new values are in place when it is
					// called and before the activity finishes with RESULT_OK.
					ColorcatchApplication.getInstance().applicationState.update();

					ColorcatchPassRequestActivity.this.setResult(RESULT_OK);
					finish();
				}
				else
					showErrorDialog(R.string.colorcatch_manager_pass_title,
							getString(R.string.colorcatch_manager_empty_pass), passEditText);
			}
			else
				showErrorDialog(R.string.colorcatch_manager_serial_title,
						getString(R.string.colorcatch_manager_empty_serial), serialEditText);
		}

		// The event is still passed to the superclass in every branch, including after finish().
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onBackPressed()
	{
		ColorcatchPassRequestActivity.this.setResult(RESULT_CANCELED);
		finish();
		super.onBackPressed();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// When the serial field is enabled it gets the keyboard first; otherwise the prefilled
		// serial is skipped and focus goes to the password.
		if (serialEditText != null && passEditText != null)
		{
			if (serialEditText.isEnabled())
				showKeyboardFor(serialEditText);
			else
				showKeyboardFor(passEditText);
		}
	}

	public final void showKeyboardFor(final EditText editText)
	{
		// Asks the window to show the soft keyboard, then moves focus to the field; shared by
		// onResume and the error dialog's OK button.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		editText.requestFocus();
	}

	@Override
	public void onPause()
	{
		// Hiding the keyboard on pause keeps it from staying open once another screen comes to the
		// front.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		super.onPause();
	}

	public final void showErrorDialog(final int errorTitleResId, final String errorMessage, final EditText field)
	{
		// The builder gets a light AppCompat dialog theme through a ContextThemeWrapper, and OK
		// routes to focusEditText so the field that failed validation is focused again with the
		// keyboard shown.
		new AlertDialog.Builder(new ContextThemeWrapper(this, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog))
				.setTitle(errorTitleResId).setMessage(errorMessage)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						focusEditText(ColorcatchPassRequestActivity.this, field);

					}
				}).show();
	}

	/**
	 * Static helper that lets the anonymous dialog listener reach showKeyboardFor on the outer
	 * activity.
	 */
	public static void focusEditText(ColorcatchPassRequestActivity activity, EditText editText)
	{
		activity.showKeyboardFor(editText);
	}

}
