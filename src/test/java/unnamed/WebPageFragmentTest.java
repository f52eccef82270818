/*
 * Starts one local WebPageServer for the whole class, serving files under DEFAULT_ROOT, and stops
 * it after the last test. tab builds the main screen, clicks a tab button and idles the looper so
 * the tab's fragment is in place. webPage then reads that fragment from the container. The tests
 * check the web tab's loaded URL online and offline, how its download listener handles a PDF and
 * any other file, and the tutorial tab's video link.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.renrito.amefird.R;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;
import com.renrito.colorcatch.gui.main.TutorialVideoActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import servers.WebPageServer;
import servers.Ports;

/** Job 5, web part: the web site and tutorial tabs of the main screen, and a PDF linked from the site. */
@RunWith(RobolectricTestRunner.class)
public class WebPageFragmentTest {

    /**
     * The URL prefix the web tab is expected to load. The PDF download must reach the server
     * through it.
     */
    private static final String SITE = "http://127.0.0.1:8490/site/";
    private static final File ROOT = new File(WebPageServer.DEFAULT_ROOT);
    private static WebPageServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once and shared by every test in the class; stopServer stops it after the last
        // one.
        server = Ports.startWhenFree(() -> WebPageServer.start(WebPageServer.DEFAULT_PORT, ROOT));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static ColorcatchActivity tab(int button) {
        ColorcatchActivity main = Robolectric.buildActivity(ColorcatchActivity.class).setup().get();
        main.findViewById(button).performClick();
        // The fragment transaction only takes effect once the main looper runs, and webPage needs
        // it done.
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static WebPageFragment webPage(ColorcatchActivity main) {
        return (WebPageFragment) main.getSupportFragmentManager().findFragmentById(R.id.mainFragmentContainer);
    }

    /** The site page loads; a linked PDF is downloaded (GetFeedTask) and opened, any other file opens as a link. */
    @Test
    public void webTabLoadsSiteAndOpensLinkedFiles() throws Exception {
        ColorcatchActivity main = tab(R.id.webTabButton);
        WebPageFragment fragment = webPage(main);
        assertEquals(SITE + "index.html", shadowOf(fragment.webView).getLastLoadedUrl());

        DownloadListener downloads = shadowOf(fragment.webView).getDownloadListener();
        // Simulates the WebView starting a download: URL, user agent, an empty content
        // disposition, MIME type and length.
        downloads.onDownloadStart(SITE + "colour-card.pdf", "Android", "", "application/pdf", 586);
        Intent view = null;
        // The PDF is fetched off the main thread, so the ACTION_VIEW comes later. The test polls
        // up to 200 times with 50 ms sleeps, about 10 seconds.
        for (int i = 0; i < 200 && view == null; i++) {
            ShadowLooper.idleMainLooper();
            view = shadowOf(main).getNextStartedActivity();
            if (view == null) Thread.sleep(50);
        }
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        File saved = new File(new File(main.getFilesDir(), "exports"), "colour-card.pdf");
        // The saved copy must match the server's file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(ROOT, "site/colour-card.pdf").toPath()), Files.readAllBytes(saved.toPath()));

        downloads.onDownloadStart(SITE + "de.html", "Android", "", "text/html", 300);
        // A non-PDF type is not downloaded: the activity is started at once with the link as its
        // data.
        assertEquals(Uri.parse(SITE + "de.html"), shadowOf(main).getNextStartedActivity().getData());
    }

    /** Without a network the offline page of the assets is shown instead. */
    @Test
    public void webTabOfflineShowsOfflinePage() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the fragment loads the page bundled in the app's assets.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("file:///android_asset/www/offline.html", shadowOf(webPage(tab(R.id.webTabButton)).webView).getLastLoadedUrl());
    }

    @Test
    public void tutorialImageOpensTutorialVideo() {
        ColorcatchActivity main = tab(R.id.tutorialTabButton);
        main.findViewById(R.id.videoTutoImageView).performClick();
        Intent video = shadowOf(main).getNextStartedActivity();
        // The intent is put in the failure message, so a wrong start can be seen.
        assertTrue(String.valueOf(video), video != null && video.getComponent() != null);
        assertEquals(TutorialVideoActivity.class.getName(), video.getComponent().getClassName());
    }
}
