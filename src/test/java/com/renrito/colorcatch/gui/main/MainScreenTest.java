/*
 * Builds ColorcatchActivity and clicks through its tab bar. After each click, shown() checks that
 * exactly one fragment fills the main container and that the directories layout stays hidden. The
 * directories tab is the exception: it swaps the container for the directories layout until
 * another tab is clicked.
 */
package com.renrito.colorcatch.gui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.renrito.amefird.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import unnamed.MyColorsFragment;
import unnamed.ProjectListFragment;
import unnamed.TutorialFragment;
import unnamed.WebPageFragment;

/** Job 5: the main screen opens on the projects; each tab shows its fragment, the directories entry its choices. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private ColorcatchActivity main;

    private Fragment shown(int tab) {
        // Tab 0 means no click, which checks the fragment the screen opens on.
        if (tab != 0) main.findViewById(tab).performClick();
        // Idles the looper so the fragment transaction commits before the container is read.
        ShadowLooper.idleMainLooper();
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.mainFragmentContainer);
        assertNotNull(fragment.getView());
        // The fragment's view must be attached directly inside the container, not merely created.
        assertSame(main.findViewById(R.id.mainFragmentContainer), fragment.getView().getParent());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainFragmentContainer).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.directoriesLayout).getVisibility());
        return fragment;
    }

    @Test
    public void tabsShowTheirFragments() {
        main = Robolectric.buildActivity(ColorcatchActivity.class).setup().get();
        assertTrue(shown(0) instanceof ProjectListFragment);
        assertTrue(shown(R.id.myColorsTabButton) instanceof MyColorsFragment);
        WebPageFragment web = (WebPageFragment) shown(R.id.webTabButton);
        assertNotNull(web.webView);
        assertTrue(shown(R.id.tutorialTabButton) instanceof TutorialFragment);
        assertNotNull(main.findViewById(R.id.videoTutoImageView));

        main.findViewById(R.id.directoriesTabButton).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.mainFragmentContainer).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.directoriesLayout).getVisibility());
        // Clicking any tab after directories brings the container back and hides the directories
        // layout again.
        assertTrue(shown(R.id.projectsTabButton) instanceof ProjectListFragment);
    }
}
