/*
 * Shows a web shop page in a WebView, with a Done button that closes the screen and a load
 * progress bar. onCreate sets up JavaScript, zoom and a wide viewport, then picks the URL. If the
 * show_color_select_web_icon resource is set, it uses the shop_url string, adding query parameters
 * from the current working colour when that URL points at one particular service host. Otherwise
 * it takes the URL for the country saved in preferences. The chrome client feeds progress into the
 * bar, and the web view client toggles the bar and title text as pages start and finish.
 */
package com.renrito.colorcatch.gui.global;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.gui.main.BaseActivity;

import java.util.Arrays;
import java.util.List;

import unnamed.DisplayUtils;
import unnamed.PreferenceStore;
import unnamed.StringUtils;

@SuppressLint("JavascriptInterface")
public class InternetStoreActivity extends BaseActivity
{
	/**
	 * Both views are set in onCreate and reached from the inner clients through the static getters
	 * below.
	 */
	public ProgressBar progressBar;
	public TextView titleTextView;

	public class StoreChromeClient extends WebChromeClient
	{
		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			// WebChromeClient reports progress from 0 to 100, which the bar displays directly.
			getProgressBar(InternetStoreActivity.this).setProgress(newProgress);
		}

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
		{
			return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage)
		{
			return super.onConsoleMessage(consoleMessage);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result)
		{

			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result)
		{
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)
		{

			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

	}

	public class StoreWebViewClient extends WebViewClient
	{

		@Override
		public void onPageFinished(WebView view, String url)
		{
			getProgressBar(InternetStoreActivity.this).setVisibility(View.GONE);
			// The title view is null-checked before use, whereas the progress bar is used without
			// a check.
			if (getTitleView(InternetStoreActivity.this) != null)
			{
				getTitleView(InternetStoreActivity.this).setText(R.string.app_name);
				getTitleView(InternetStoreActivity.this).setGravity(Gravity.CENTER);
			}

			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			getProgressBar(InternetStoreActivity.this).setVisibility(View.VISIBLE);
			if (getTitleView(InternetStoreActivity.this) != null)
				getTitleView(InternetStoreActivity.this).setText(R.string.global_in_progress);

			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onLoadResource(WebView view, String url)
		{
			// Two resource URLs are special-cased: one search icon is swapped for a copy at
			// another path before being passed on, and one image is never handed to the
			// superclass.
			String t = "Load resource : " + url;
			// the search icon is loaded from another location
			if (url.equals("http://www.paint-shop.example/css/images/pricechecker/search.png"))
				url = "http://www.paint-shop.example/images/tips-and-tools/tools/pricechecker/search.png";
			// this picture is skipped
			if (!url.equals("http://www.paint-shop.example/css/pricechecker/select2.png"))
			{
				t = "Load resource : " + url;
				super.onLoadResource(view, url);
			}
		}

		@Override
		public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError)
		{
			super.onReceivedSslError(webView, sslErrorHandler, sslError);
		}
	}

	private void onDoneClicked(View view)
	{
		finish();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.internet_store);

		Button doneButton = (Button) findViewById(R.id.doneButton);
		progressBar = (ProgressBar) findViewById(R.id.priceCheckerProgressBar);
		titleTextView = (TextView) findViewById(R.id.titleTextView);

		doneButton.setOnClickListener(this::onDoneClicked);

		progressBar.setVisibility(View.GONE);
		progressBar.setProgressDrawable(DisplayUtils.getDrawable(R.drawable.custom_progress_bar));

		WebView webView = (WebView) findViewById(R.id.storeWebView);
		WebSettings webSettings = webView.getSettings();
		// The default user agent string is replaced by the plain value "Android".
		webSettings.setUserAgentString("Android");
		webSettings.setJavaScriptEnabled(true);
		webSettings.setGeolocationEnabled(false);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);

		webView.setWebViewClient(new StoreWebViewClient());

		webView.setWebChromeClient(new StoreChromeClient());
		if (getResources().getBoolean(R.bool.show_color_select_web_icon))
		{
			String sampleURL = getString(R.string.shop_url);
			if (StringUtils.isNotEmpty(sampleURL))
			{
				// Only this host gets parameters: the country language code from resources, fixed
				// ktext and ztarget values, and the swatch code of the colour at workingColorPos
				// in the working sample. encodedPath keeps the base URL exactly as written.
				if (sampleURL.startsWith("https://qa-dataservice.vendor.example"))
				{
					ColorcatchApplication application = ColorcatchApplication.getInstance();
					Color currentColor = application.workingColorSample.getColor(application.workingColorPos);
					Uri.Builder theURL = new Uri.Builder().encodedPath(sampleURL)
							.appendQueryParameter("langu_iso", getString(R.string.shop_url_country_code))
							.appendQueryParameter("ktext", "VendorColor")
							.appendQueryParameter("farbnr", currentColor.loadSwatchColor().getCode())
							.appendQueryParameter("ztarget", "281");

					webView.loadUrl(theURL.build().toString());
				} else
				{
					// Any other non-empty URL is loaded unchanged; an empty one loads nothing.
					webView.loadUrl(sampleURL);
				}
			}
		}
		else
		{
			// The two resource arrays are parallel: the position of the upper-cased saved code in
			// countries_for_price_check selects the entry at the same position in
			// urls_for_price_check. For example, a saved "de" found as "DE" at index 2 selects the
			// third URL. With duplicate codes, lastIndexOf makes the last entry win.
			String countrySelectedCode = PreferenceStore.getString("SELECTED_COUNTRY", "");
			List<String> countryCodesList = Arrays.asList(getResources().getStringArray(
					R.array.countries_for_price_check));
			List<String> urlsList = Arrays.asList(getResources().getStringArray(R.array.urls_for_price_check));
			String url = urlsList.get(countryCodesList.lastIndexOf(countrySelectedCode.toUpperCase()));
			webView.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
	}

	/**
	 * Static accessors that give the inner client classes access to the activity's views.
	 */
	public static ProgressBar getProgressBar(InternetStoreActivity activity)
	{
		return activity.progressBar;
	}

	public static TextView getTitleView(InternetStoreActivity activity)
	{
		return activity.titleTextView;
	}
}
