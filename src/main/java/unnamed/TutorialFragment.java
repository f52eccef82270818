/*
 * Shows the tutorial either as a web page in an HTML5WebView or as an image that opens a tutorial
 * movie on tap; the show_tuto_webview boolean resource picks the mode when the view is created.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.gui.main.TutorialVideoActivity;
import com.renrito.colorcatch.views.HTML5WebView;

public class TutorialFragment extends Fragment {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // With no container, no view is created.
    if (container == null) {
      return null;
    }

    if (getResources().getBoolean(R.bool.show_tuto_webview)) {
      // Use HTML5 webview here to view tutorial!
      HTML5WebView webView = new HTML5WebView(getActivity());

      // The page address comes from StringUtils.getTutorialUrl.
      webView.loadUrlWithSource(StringUtils.getTutorialUrl(), true);

      // Returns the web view's layout wrapper rather than the web view itself.
      return webView.getLayout();
    } else {

      View view = inflater.inflate(R.layout.tutorial_fragment_layout, container, false);

      ImageView tutorialImageView = (ImageView) view.findViewById(R.id.videoTutoImageView);

      tutorialImageView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {

          // A non-empty online movie address opens through an ACTION_VIEW intent; an empty one
          // falls back to TutorialVideoActivity.
          String tutorialFilePath = getString(R.string.online_tutorial_movie_url);

          if (StringUtils.isNotEmpty(tutorialFilePath)) {

            Uri uri = Uri.parse(tutorialFilePath);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            startActivity(intent);
          } else {

            Intent intent = new Intent(ColorcatchApplication.getAppContext(), TutorialVideoActivity.class);
            startActivity(intent);
          }
        }

      });

      return view;
    }
  }

  @Override
  public void onPause() {
    super.onPause();
  }
}
