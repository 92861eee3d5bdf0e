package com.valdaza.apps.rom.installer.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.jrummyapps.rominstaller.R;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.valdaza.apps.rom.installer.activities.RomInstallerHelp;
import com.valdaza.apps.rom.installer.activities.WelcomeActivity;
import com.valdaza.apps.util.download.ExampleHosts;

import okhttp3.OkHttpClient;
import server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Test
    public void helpShowsItsSectionsWithTheServersImagesAndOpensThePlans() throws Exception {
        StubServer.start();
        // Picasso fetches through OkHttp: the same stand-in setting sends *.example to the server
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(
                chain.request().newBuilder().url(ExampleHosts.resolve(chain.request().url().toString())).build())).build();
        // another test's screens (the downloads list) may have made the default instance already
        java.lang.reflect.Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication())
                .downloader(new OkHttp3Downloader(client)).build());
        try {
            RomInstallerHelp help = Robolectric.setupActivity(RomInstallerHelp.class);
            ImageView banner = help.findViewById(R.id.help_banner);
            // Picasso hands its results over in batches, after a delay on the (paused) clock
            for (int i = 0; i < 200 && banner.getDrawable() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            }
            assertNotNull(banner.getDrawable());

            // the section list: the first selection is the one made when the list is attached
            assertEquals(6, help.getSupportActionBar().getNavigationItemCount());
            help.getSupportActionBar().setSelectedNavigationItem(0);
            help.getSupportActionBar().setSelectedNavigationItem(3);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            ScrollView scroll = help.findViewById(R.id.help_scroll_view);
            assertEquals(help.findViewById(R.id.help_recovery_title).getTop(), scroll.getScrollY());

            // Plans opens the upgrade dialog
            assertTrue(shadowOf(help).clickMenuItem(1));
            Dialog plans = ShadowDialog.getLatestDialog();
            assertNotNull(plans.findViewById(R.id.basic_plan_row));
            plans.dismiss();

            // a long press on the title opens the welcome (what's new) screen
            help.findViewById(R.id.help_title).performLongClick();
            assertEquals(WelcomeActivity.class.getName(),
                    shadowOf(help).getNextStartedActivity().getComponent().getClassName());

            assertTrue(shadowOf(help).clickMenuItem(android.R.id.home));
            assertTrue(help.isFinishing());
        } finally {
            System.clearProperty(StubServer.PROPERTY);
        }
    }
}
