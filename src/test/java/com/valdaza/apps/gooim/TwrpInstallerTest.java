/*
 * Tests TwrpInstallerActivity against the block-device files that FlashImageTest prepares. Each
 * test gets a fresh device tree and a small image file in the app cache. One test checks that the
 * installer finishes at once and forwards the image path to FlashImageActivity, whose script
 * targets the recovery partition. The other runs confirmFlash with a command that cannot write and
 * waits for the retry dialog. It then swaps in a working command, retries, and checks that the
 * partition file holds the image bytes.
 */
package com.valdaza.apps.gooim;

import static com.valdaza.apps.util.download.DownloadsTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.valdaza.apps.rom.installer.activities.FlashImageActivity;
import com.valdaza.apps.rom.installer.content.FlashImageTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.dialog.AlertDialog;

/** The TWRP installer: hands its image to the flash screen; its confirm and flash helpers. */
@RunWith(RobolectricTestRunner.class)
public class TwrpInstallerTest {

    /**
     * The recovery partition file under FlashImageTest's by-name folder. It is package-visible so
     * other tests can reuse it.
     */
    static final File RECOVERY = new File(FlashImageTest.BY_NAME, "recovery");

    private final FlashImageTest device = new FlashImageTest();
    private File image;

    @Before
    public void setUp() throws Exception {
        // FlashImageTest's setUp prepares the device tree and the tearDown below undoes it, so the
        // two calls must stay paired.
        device.setUp();
        image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "twrp-2.8.7.0-mako.img");
        Files.write(image.toPath(), "TWRP recovery image".getBytes());
    }

    @After
    public void tearDown() {
        device.tearDown();
    }

    /**
     * Only create() is run, which the first test shows is enough for the installer to start the
     * next activity and finish.
     */
    static TwrpInstallerActivity start(File image) {
        return Robolectric.buildActivity(TwrpInstallerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TwrpInstallerActivity.class)
                        .putExtra("recovery_file", image.getAbsolutePath())).create().get();
    }

    @Test
    public void theInstallerHandsItsImageToTheFlashScreenForTheRecoveryPartition() {
        TwrpInstallerActivity installer = start(image);
        assertTrue(installer.isFinishing());
        Intent next = shadowOf(installer).getNextStartedActivity();
        assertEquals(FlashImageActivity.class.getName(), next.getComponent().getClassName());

        FlashImageActivity flash = Robolectric.buildActivity(FlashImageActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The flash screen's path field has view id 1 and shows the image path that came through
        // the installer.
        assertEquals(image.getAbsolutePath(), ((EditText) flash.findViewById(1)).getText().toString());
        String script = FlashImageTest.script(flash);
        assertTrue(script, script.contains("# Flash recovery\n"));
        assertTrue(script, script.contains("partition=\"" + RECOVERY.getAbsolutePath() + "\""));
    }

    @Test
    public void confirmingRunsTheFlashCommandAsRootAndAFailureOffersARetry() throws Exception {
        TwrpInstallerActivity installer = start(image);
        // imageName and flashCommand are set directly, so the test decides which command the
        // confirm step runs.
        installer.imageName = image.getName();
        // The output path lies under a RECOVERY.missing folder that does not exist, so dd cannot
        // write, and the failure leads to the retry dialog.
        installer.flashCommand = "dd if=\"" + image + "\" of=\"" + RECOVERY + ".missing/x\"";
        TwrpInstallerActivity.confirmFlash(installer);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Continue to flash twrp-2.8.7.0-mako.img?", confirm.getMessageView().getText().toString());
        confirm.getPositiveButton().performClick();

        // dd can't write there: the retry dialog shows what it printed
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != installer.progressDialog
                && ShadowDialog.getLatestDialog() != confirm);
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Failed installing twrp-2.8.7.0-mako.img", retry.getTitleView().getText().toString());
        assertTrue(retry.getMessageView().getText().toString(), retry.getMessageView().getText().toString().contains("dd"));

        // The command is swapped before retry is pressed, so the retry must read flashCommand
        // again for the flash to succeed.
        installer.flashCommand = "dd if=\"" + image + "\" of=\"" + RECOVERY + "\"";
        retry.getPositiveButton().performClick();
        await(() -> "Installed twrp-2.8.7.0-mako.img".equals(ShadowToast.getTextOfLatestToast()));
        // The partition file now equals the image byte for byte.
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(RECOVERY.toPath()));
        assertTrue(!installer.progressDialog.isShowing());
    }
}
