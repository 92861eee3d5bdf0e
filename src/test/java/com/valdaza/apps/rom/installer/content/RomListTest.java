package com.valdaza.apps.rom.installer.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.rom.installer.activities.RomInstallerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RomListTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        RomListContent.manifests = null;
        start.Start.createProviders();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void theRomListTabShowsTheDevicesRomsBySection() throws Exception {
        RomInstallerActivity activity = Robolectric.setupActivity(RomInstallerActivity.class);
        ListView list = activity.findViewById(android.R.id.list);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView title = row.findViewById(R.id.header_title);
            if (title == null) title = row.findViewById(R.id.item_title);
            rows.add(title.getText().toString());
        }
        System.out.println(rows);
    }
}
