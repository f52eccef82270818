/*
 * A WebView that builds its own container: init inflates custom_screen into wrapperLayout, puts
 * the WebView inside main_content, and keeps a fullscreen container and a progress bar from the
 * same layout. Every constructor ends in init, which also sets up JavaScript, DOM storage, zoom
 * and viewport settings and installs PageClient and ChromeClient. PageClient shows the progress
 * bar while a page loads and, after a load error, can fall back to the app site URL from
 * resources. ChromeClient updates progress and the activity title and swaps the WebView for a
 * page's fullscreen custom view, tracked in customView and customViewCallback.
 */
package com.renrito.colorcatch.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.renrito.amefird.R;

import java.lang.reflect.InvocationTargetException;

import unnamed.DisplayUtils;
import unnamed.StringUtils;

public class HTML5WebView extends WebView {

    /**
     * One shared params instance, used when queryLayout is added to wrapperLayout so the inflated
     * screen fills it.
     */
    @NonNull
    public static final FrameLayout.LayoutParams MATCH_PARENT_PARAMS = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

    /**
     * Root view for callers to place in their hierarchy; the WebView already has main_content as
     * its parent, so adding the WebView itself to another parent would throw.
     */
    @NonNull
    public FrameLayout wrapperLayout;
    /**
     * Holds the page's fullscreen custom view while it is shown; set together with
     * customViewCallback in onShowCustomView and cleared in onHideCustomView.
     */
    @Nullable
    public View customView;
    public FrameLayout fullscreenContainer;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public ProgressBar progressBar;

    @NonNull
    public ChromeClient chromeClient;
    @NonNull
    public Context context;

    public HTML5WebView(@NonNull Context context) {
        this(context, null);
    }

    public HTML5WebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here, so init runs once per instance before the view is used.
     */
    public HTML5WebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    @NonNull
    public FrameLayout getLayout() {
        return wrapperLayout;
    }
    private void setProgressVisibility(int visibility) {
        if (progressBar != null) {
            progressBar.setVisibility(visibility);
        }
    }

    /**
     * Runs the same teardown as when the page leaves fullscreen; does nothing if no custom view is
     * shown.
     */
    public void hideCustomView() {
        chromeClient.onHideCustomView();
    }
    public boolean hasCustomView() {
        return customView != null;
    }

    /**
     * Final because it is called from the constructor, so a subclass can't change what runs there
     * before its own fields are set. The layout is inflated with a null parent, so its root layout
     * attributes are dropped and it is sized by MATCH_PARENT_PARAMS when added.
     */
    @SuppressLint({"SetJavaScriptEnabled","NewApi"})
    public final void init(@NonNull Context context) {
        this.context = context;
        wrapperLayout = new FrameLayout(context);

        final FrameLayout queryLayout = (FrameLayout)LayoutInflater.from(this.context).inflate(R.layout.custom_screen,null);
        final FrameLayout mainContent = queryLayout.findViewById(R.id.main_content);
        fullscreenContainer = queryLayout.findViewById(R.id.fullscreen_custom_content);
        progressBar = queryLayout.findViewById(R.id.aboutProgressBar);
        // Hidden until the first onPageStarted shows it.
        progressBar.setVisibility(View.GONE);
        progressBar.setProgressDrawable(DisplayUtils.getDrawable(R.drawable.custom_progress_bar));
        wrapperLayout.addView(queryLayout,MATCH_PARENT_PARAMS);
        final WebSettings settings = this.getSettings();

        settings.setBuiltInZoomControls(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            settings.setSaveFormData(true);
        }

        settings.setJavaScriptEnabled(true);

        // disable navigator.geolocation
        settings.setGeolocationEnabled(false);

        // enable Web Storage: localStorage, sessionStorage
        settings.setDomStorageEnabled(true);

        this.chromeClient = new ChromeClient();
        this.setWebChromeClient(chromeClient);
        this.setWebViewClient(new PageClient());
        this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The WebView is added last, after all settings and clients are in place; from here on it
        // is a child of main_content inside wrapperLayout.
        mainContent.addView(this);
    }

    public void loadUrlWithSource(@NonNull String url, boolean isLocalFile) {
        loadUrlLogged(url, isLocalFile, false);
    }

    /**
     * Builds a description of the load (network or local, and whether it came from a URL override)
     * and then loads the URL unchanged; isLocalFile and fromShouldOverride affect only that
     * description.
     */
    public void loadUrlLogged(@NonNull String url, boolean isLocalFile, boolean fromShouldOverride) {
        final StringBuilder messageBuilder = new StringBuilder();
        messageBuilder.append("Load");
        if (fromShouldOverride) {
            messageBuilder.append(" from shouldOverride method ");
        }
        messageBuilder.append(isLocalFile ? " local " : " network " ).append("url : ").append(url);
        final String message = messageBuilder.toString();

        loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Back walks the page history while there is any and consumes the key; on the first page
        // the key goes to the default WebView handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && canGoBack()) {
            goBack();
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void stopLoading() {
        // Calls WebView.onPause through reflection before stopping; if the lookup or the call
        // throws, the exception is caught and the load is still stopped.
        try {
            Class.forName("android.webkit.WebView")
                    .getMethod("onPause")
                    .invoke(this);
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
        super.stopLoading();
    }

    public class PageClient extends WebViewClient {

        /**
         * Falls back to the app_site_url string after a load error. Does nothing when that string
         * is empty after normalization, or when the view already reports that URL, which keeps a
         * failure of the app site itself from loading it again.
         */
        public final void loadAppSiteIfNeeded(@NonNull WebView view) {
            final Context context = view.getContext();
            final String url = StringUtils.normalize(context.getString(R.string.app_site_url));
            if (!StringUtils.isNotEmpty(url)) {
                return;
            }

            final String currentLoadUrl = view.getUrl();
            if (url.equals(currentLoadUrl)) {
                return;
            }
            loadUrlWithSource(url, true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            setProgressVisibility(View.GONE);

            super.onPageFinished(view,url);
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            setProgressVisibility(View.VISIBLE);
            super.onPageStarted(view,url,favicon);
        }
        /**
         * Older error callback; unlike the request-based overload below, it applies the app-site
         * fallback without checking which frame failed.
         */
        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String url) {

            super.onReceivedError(view, errorCode, description, url);
            final StringBuilder messageBuilder = new StringBuilder();
            messageBuilder.append("Received Error for url : ").append(url).append(" : ").append(errorCode).append(" - ").append(description);
            final String message = messageBuilder.toString();

            loadAppSiteIfNeeded(view);
        }
        /**
         * HTTP error responses don't trigger the fallback; only the default handling runs.
         */
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

            super.onReceivedHttpError(view, request, errorResponse);
            final String url = view.getUrl();
            final String message = "Received http error for url : " + url + " : " +  errorResponse;
        }
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

            final String url = view.getUrl();
            final String message = "Received SSL Error for url : " + url;

            // the default handling cancels the load
            super.onReceivedSslError(view, handler, error);
        }

        /**
         * Called on API 23 and up for any failed resource, not just the main frame; only a
         * main-frame failure triggers the fallback.
         */
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            String message = "Received Error for url : " + view.getUrl() + " : " +  error;

            if (!request.isForMainFrame()) {
                return;
            }
            loadAppSiteIfNeeded(view);
        }
    }

    public class ChromeClient extends WebChromeClient {

        public View videoLoadingView;

        /**
         * Inflated on first request and reused afterwards.
         */
        @Override
        public View getVideoLoadingProgressView() {

            if (videoLoadingView == null) {
                videoLoadingView = LayoutInflater.from(context).inflate(R.layout.video_loading_progress, null);
            }
            return videoLoadingView;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            progressBar.setProgress(newProgress);
        }
        /**
         * Requires the context passed at construction to be an Activity; any other context makes
         * this cast throw.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            ((Activity) context).setTitle(title);
        }

        /**
         * The WebView is hidden first, then the page's view fills fullscreenContainer. A request
         * while another custom view is already shown is refused by calling the new callback at
         * once, and the shown view stays.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {

            setVisibility(View.GONE);

            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            fullscreenContainer.addView(view);
            customView = view;
            customViewCallback = callback;
            fullscreenContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onHideCustomView() {
            System.out.println("customview hide");
            // Nothing is shown, so repeated calls, including those from hideCustomView, return
            // here.
            if (customView == null) {
                return;
            }
            customView.setVisibility(View.GONE);
            fullscreenContainer.removeView(customView);
            customView = null;
            fullscreenContainer.setVisibility(View.GONE);
            // Order matters: the view is detached and cleared before the callback, and the WebView
            // is shown again afterwards.
            customViewCallback.onCustomViewHidden();
            setVisibility(View.VISIBLE);
        }

        /**
         * Grants the location request for this origin without remembering the decision.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            callback.invoke(origin, true, false);
        }

    }

}
