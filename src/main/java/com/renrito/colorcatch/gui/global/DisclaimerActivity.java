/*
 * Shows the legal disclaimer in one of two layouts, chosen by the color_design_type boolean
 * resource. In the first, a disclaimer HTML asset matching the device language is loaded into a
 * WebView, and turning on the accept switch records acceptance in preferences, starts
 * ColorcatchActivity and closes this screen. In the other, the text comes from string resources,
 * and accept and refuse controls return RESULT_OK or RESULT_CANCELED to the caller. Back also
 * reports RESULT_CANCELED.
 */
package com.renrito.colorcatch.gui.global;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.renrito.amefird.R;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;

import java.util.Locale;

import unnamed.DisplayUtils;
import unnamed.FilesUtils;
import unnamed.PreferenceStore;

public class DisclaimerActivity extends BaseActivity
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (getResources().getBoolean(R.bool.color_design_type))
		{
			setContentView(R.layout.la_nail_legal_info);
			WebView mWebView = (WebView) findViewById(R.id.laNailWebView);

			// For example, language "fr" gives about/disclaimer_fr.html; when no such asset exists
			// the generic about/disclaimer.html is loaded instead.
			String filePath = "about/disclaimer_" + Locale.getDefault().getLanguage() + ".html";
			String assetPath = FilesUtils.assetExists(filePath) ? "file:///android_asset/" + filePath
					: "file:///android_asset/about/disclaimer.html";

			mWebView.loadUrl(assetPath);

			Switch switchBtn = (Switch) findViewById(R.id.switchAccept);

			switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					// Only switching on acts; switching off does nothing, so a stored acceptance
					// is never cleared here.
					if (isChecked)
					{
						PreferenceStore.putBoolean("disclaimerAcceptStatus", true);
						Intent intent = new Intent(DisclaimerActivity.this, ColorcatchActivity.class);
						startActivity(intent);
						finish();
					}
				}
			});
		}
		else
		{
			setContentView(R.layout.amefird_legal_info);

			TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
			TextView legalInfoTextView = (TextView) findViewById(R.id.legal_info);
			TextView acceptTextView = (TextView) findViewById(R.id.acceptTextView);
			TextView refuseTextView = (TextView) findViewById(R.id.refuseTextView);
			ImageView companyLogoImageView = (ImageView) findViewById(R.id.companyLogoImageView);

			titleTextView.setText(R.string.disclaimer);
			DisplayUtils.setTextAppearance(this, legalInfoTextView, android.R.style.TextAppearance_Holo_Medium);
			// Title and body strings are joined before HTML parsing, so they render as a single
			// styled text.
			legalInfoTextView.setText(DisplayUtils.fromHtml(getString(R.string.disclaimer_title_html)
					+ getString(R.string.disclaimer_text_html)));

			// These controls are set visible explicitly, as only this branch uses them.
			acceptTextView.setVisibility(View.VISIBLE);
			refuseTextView.setVisibility(View.VISIBLE);
			companyLogoImageView.setVisibility(View.VISIBLE);

			acceptTextView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					DisclaimerActivity.this.setResult(RESULT_OK);
					finish();
				}
			});

			refuseTextView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					DisclaimerActivity.this.setResult(RESULT_CANCELED);
					finish();
				}
			});
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// The back key is reported to the caller as a refusal.
		setResult(RESULT_CANCELED);
		finish();
	}
}
