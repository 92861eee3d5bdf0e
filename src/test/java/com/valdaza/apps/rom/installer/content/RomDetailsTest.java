/*
 * Opens a ROM's details screen from the ROM list tab and checks what it loads from the stub
 * server: the title, the description, the screenshots, the package sections, the links, and one
 * package's popup menu. setUp runs RomListTest's fixture, so both classes work from the same
 * server data. openCyanide clicks the list row, builds the details activity from the intent that
 * the click recorded, and polls until loading is done. texts flattens a container's rows into
 * strings, in row order, for list assertions.
 */
package com.valdaza.apps.rom.installer.content;

import static com.valdaza.apps.rom.installer.content.RomListTest.openRomList;
import static com.valdaza.apps.rom.installer.content.RomListTest.row;
import static com.valdaza.apps.rom.installer.content.RomListTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.rom.installer.activities.RomDetailsActivity;
import com.valdaza.apps.rom.installer.activities.RomInstallerActivity;
import com.valdaza.apps.screenshots.ScreenshotViewer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StubServer;

/** A ROM's details, opened from the ROM list tab. */
@RunWith(RobolectricTestRunner.class)
public class RomDetailsTest {

    @Before
    public void setUp() throws Exception {
        // Runs RomListTest's fixture on a new instance, so this class gets the same server and
        // data without copying that setup.
        new RomListTest().setUp();
    }

    /** Opens Cyanide ROM from the list and waits for its description and packages. */
    public static RomDetailsActivity openCyanide() throws Exception {
        RomInstallerActivity main = Robolectric.setupActivity(RomInstallerActivity.class);
        ListView list = openRomList(main);
        // Position and id are both 2, the row for the ROM checked below.
        list.performItemClick(row(list, 2), 2, 2);
        // Under Robolectric the click only records the intent, so the details activity is built by
        // hand from it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RomDetailsActivity.class.getName(), intent.getComponent().getClassName());
        RomDetailsActivity details = Robolectric.buildActivity(RomDetailsActivity.class, intent).setup().get();
        View description = details.findViewById(R.id.description_layout);
        View progress = details.findViewById(R.id.items_progress);
        // The description and the package list load asynchronously, so this polls until the
        // description shows and the progress view is gone.
        waitFor(() -> description.getVisibility() == View.VISIBLE && progress.getVisibility() == View.GONE);
        return details;
    }

    /**
     * Looks only at direct children, and tries every id on each one in the given order, so section
     * titles and item names come out interleaved as they appear; a child with none of the ids adds
     * nothing.
     */
    private static List<String> texts(ViewGroup container, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            for (int id : ids) {
                TextView text = container.getChildAt(i).findViewById(id);
                if (text != null) texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void aRomOpensItsDetails() throws Exception {
        RomDetailsActivity details = openCyanide();
        assertEquals("Cyanide ROM", details.getTitle().toString());
        // The description the server names for the ROM's id
        String description = ((TextView) details.findViewById(R.id.description_text)).getText().toString();
        assertTrue(description, description.startsWith("Cyanide ROM is built from AOSP sources"));
        // The ROM manifest's screenshots, its apps and this device's packages by group
        assertEquals(2, ((ViewGroup) details.findViewById(R.id.screenshots_container)).getChildCount());
        ViewGroup items = details.findViewById(R.id.items_container);
        assertEquals(Arrays.asList("APPS", "Cyanide Updater", "NIGHTLIES", "Cyanide 2.1 nightly",
                "STABLE", "Cyanide 2.0 stable"), texts(items, R.id.section_title, R.id.item_name));
        // Homepage and Twitter from the master manifest, Github from the ROM's own
        assertEquals(3, ((ViewGroup) details.findViewById(R.id.links_container)).getChildCount());
        assertEquals(View.VISIBLE, details.findViewById(R.id.links_layout).getVisibility());

        // A package's menu: not downloaded yet, with screenshots and a changelog
        items.getChildAt(3).findViewById(R.id.item_title_layout).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup actions = popup.getContentView().findViewById(R.id.f0);
        assertEquals(Arrays.asList("Download", "Screenshots", "Description", "Changelog"), texts(actions, R.id.g0));
        // With the separator counted as a child, index 2 is Screenshots rather than Description.
        actions.getChildAt(2).performClick(); // a separator stands between two items
        Intent viewer = shadowOf(details).getNextStartedActivity();
        assertEquals(ScreenshotViewer.class.getName(), viewer.getComponent().getClassName());
        // Only the package's own single screenshot is passed, not the ROM's two.
        assertArrayEquals(new String[] {"https://manifests.example/android/ROM/manifests/images/cyanide-1.png"},
                viewer.getStringArrayExtra("screenshot_urls"));
    }
}
