/*
 * A fragment that shows an HTML5WebView and loads a site URL taken from a string resource. When
 * online with a non-empty URL, it routes downloads and may replace the URL with a country-specific
 * one; otherwise it loads a fallback URL. Pause, resume and state saving are passed on to the web
 * view when one exists.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;

import androidx.fragment.app.Fragment;

import com.renrito.amefird.R;
import com.renrito.colorcatch.CountryCodeToUrlConverter;
import com.renrito.colorcatch.gui.tasks.GetFeedTask;
import com.renrito.colorcatch.views.HTML5WebView;

@SuppressLint("SetJavaScriptEnabled")
public class WebPageFragment extends Fragment {
    public HTML5WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container the fragment shows no view and webView stays null, which is why the
        // lifecycle methods check it.
        if (container == null) {
            return null;
        } else {
            this.webView = new HTML5WebView(this.getActivity());
            this.loadSiteUrl();
            return this.webView.getLayout();
        }
    }

    public final void loadSiteUrl() {
        String url = this.getString(R.string.app_site_url);
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable();
        boolean isUrlValid = false;
        // Online with a non-empty URL: downloads are handled and the resource URL is used,
        // possibly replaced. Otherwise a fallback derived from it is loaded with the flag set to
        // true.
        if (isNetworkAvailable && StringUtils.isNotEmpty(url)) {
            DownloadListener download;
            download = new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    String str = "Download is starting with mimeType : " + mimetype;

                    // PDFs go to GetFeedTask along with the URL, user agent and MIME type, and
                    // every other type is handed to FilesUtils.openUrl.
                    if (mimetype.equals("application/pdf")) {
                        (new GetFeedTask(WebPageFragment.this.getActivity())).execute(new String[]{url, userAgent, mimetype});
                    } else {
                        FilesUtils.openUrl(WebPageFragment.this.getActivity(), url);
                    }

                }
            };
            this.webView.setDownloadListener(download);

            // A fixed marker value in the resource stands for a country-specific URL, looked up
            // from the SELECTED_COUNTRY preference, which is empty when unset.
            if (url.equals("NipponPaint")) {
                String country = PreferenceStore.getString("SELECTED_COUNTRY", "");
                url = CountryCodeToUrlConverter.getUrlForCountry(country);
            }
        } else {
            url = StringUtils.getFallbackUrl(url);
            isUrlValid = true;
        }

        // isUrlValid is true only on the fallback path.
        this.webView.loadUrlWithSource(url, isUrlValid);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        if (this.webView != null) {
            // Loading stops when the fragment pauses, and onResume resumes the web view.
            this.webView.stopLoading();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.webView != null) {
            this.webView.onResume();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (this.webView != null) {
            // The web view writes its state into the same bundle before the fragment saves its
            // own.
            this.webView.saveState(outState);
        }

        super.onSaveInstanceState(outState);
    }
}
