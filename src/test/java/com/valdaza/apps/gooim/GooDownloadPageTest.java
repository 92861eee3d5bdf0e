/*
 * Drives GooDownloadActivity under Robolectric through one scenario. It opens the activity with a
 * page address in the "url" extra and checks that the address is loaded with JavaScript on. It
 * then checks that a link handed to the WebView's client is loaded in the same view, and that a
 * file offered through the DownloadListener starts DownloadService with a DownloadInfo list.
 * Finally it destroys the activity and checks that a further link is not loaded.
 */
package com.valdaza.apps.gooim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.valdaza.apps.util.download.DownloadInfo;
import com.valdaza.apps.util.download.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GooDownloadPageTest {

    @Test
    public void theDownloadPageLoadsItsUrlFollowsRedirectsAndHandsDownloadsToTheService() {
        String page = "https://downloads.example/pages/hello.txt";
        // setup() runs create, start and resume, so the WebView exists and has loaded the extra's
        // address before any assertion.
        ActivityController<GooDownloadActivity> controller = Robolectric.buildActivity(GooDownloadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GooDownloadActivity.class).putExtra("url", page)).setup();
        // The WebView is taken as the first child of the content frame, so the activity has to set
        // it as its whole content view.
        WebView web = (WebView) ((android.view.ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // a redirect or link stays in the page view
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://downloads.example/roms/"));
        // shouldOverrideUrlLoading returning true means the client handled the link itself, and
        // the last loaded URL shows it loaded the link into this same view.
        assertEquals("https://downloads.example/roms/", shadowOf(web).getLastLoadedUrl());

        // a file the page offers goes to the download service
        shadowOf(web).getDownloadListener().onDownloadStart("https://downloads.example/roms/testrom-1.0.zip",
                "agent", "attachment; filename=\"testrom-1.0.zip\"", "application/zip", 10718);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        DownloadInfo info = service.<DownloadInfo>getParcelableArrayListExtra("com.valdaza.apps.EXTRA_DOWNLOAD_LIST").get(0);
        // The saved path is the offered file name inside DownloadInfo.defaultDownloadDir.
        assertEquals(new File(DownloadInfo.defaultDownloadDir, "testrom-1.0.zip").getPath(), info.path);

        // after the screen is gone, nothing more loads
        controller.pause().stop().destroy();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://downloads.example/other");
        // The last loaded URL is still the earlier link, so once the activity is destroyed its
        // client no longer loads what it is handed.
        assertEquals("https://downloads.example/roms/", shadowOf(web).getLastLoadedUrl());
    }
}
