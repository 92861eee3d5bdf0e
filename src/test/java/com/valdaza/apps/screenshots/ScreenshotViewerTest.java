/*
 * Checks that tapping a ROM's screenshot in RomDetailsActivity opens ScreenshotViewer at that page
 * and that the page's image loads. Also checks that the viewer closes when started with nothing to
 * show. Setup is borrowed from RomDetailsTest, and polling uses RomListTest.waitFor because the
 * image arrives from the server asynchronously.
 */
package com.valdaza.apps.screenshots;

import static com.valdaza.apps.rom.installer.content.RomListTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.rom.installer.activities.RomDetailsActivity;
import com.valdaza.apps.rom.installer.content.RomDetailsTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The screenshots of a ROM's details, in the viewer. */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotViewerTest {

    @Before
    public void setUp() throws Exception {
        // Runs RomDetailsTest's own setup, which openCyanide below relies on.
        new RomDetailsTest().setUp();
    }

    @Test
    public void aRomsScreenshotsOpenInTheViewer() throws Exception {
        RomDetailsActivity details = RomDetailsTest.openCyanide();
        ((ViewGroup) details.findViewById(R.id.screenshots_container)).getChildAt(1).performClick();
        // Tapping the second thumbnail, child 1, must start the viewer; the started intent is
        // captured rather than launched.
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(ScreenshotViewer.class.getName(), intent.getComponent().getClassName());

        ScreenshotViewer viewer = Robolectric.buildActivity(ScreenshotViewer.class, intent).setup().get();
        ViewPager pager = viewer.findViewById(R$id.viewPagerId);
        // Two screenshots in all, and the pager opens on the tapped one, index 1.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The page loads its image from the server stand-in
        View page = viewer.getSupportFragmentManager().getFragments().get(1).getView();
        View image = page.findViewById(R$id.imageViewId);
        View progress = page.findViewById(R$id.progressBarId);
        // Loaded means the image is shown and the spinner is gone; both are checked, since either
        // alone could hold mid-load.
        waitFor(() -> image.getVisibility() == View.VISIBLE && progress.getVisibility() == View.GONE);
    }

    @Test
    public void withoutScreenshotsTheViewerCloses() {
        // An intent without extras carries no screenshots.
        ScreenshotViewer viewer = Robolectric.buildActivity(ScreenshotViewer.class, new Intent()).setup().get();
        assertEquals(true, viewer.isFinishing());
    }
}
