/*
 * Drives the image-flashing screen under Robolectric against plain files that play the device's
 * partitions, then checks the script it generates and the bytes that end up in those files. setUp
 * resets a recovery file and a boot file, each 64 zero bytes, in a by-name directory beside the
 * DEVICE_LOG file's parent, and writes a 3000-byte image into the app cache. Each test opens the
 * activity and idles the main looper so the script gets built. It then taps menu item 2, confirms
 * the dialog and polls until a SUCCESS message bar shows. The find, showsIn and script helpers
 * search the view tree depth-first.
 */
package com.valdaza.apps.rom.installer.content;

import static com.valdaza.apps.util.download.DownloadsTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valdaza.apps.rom.installer.activities.FlashImageActivity;
import com.valdaza.apps.views.editor.ShellHighlighter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.dialog.AlertDialog;

/** Flashing an image from FlashImageActivity onto the device stand-in's partitions. */
@RunWith(RobolectricTestRunner.class)
public class FlashImageTest {

    /** The stand-in device's block devices (stubs/bin/busybox finds /dev/block here). */
    public static final File BY_NAME = new File(new File(System.getenv("DEVICE_LOG")).getParentFile(),
            "dev/block/platform/msm_sdcc.1/by-name");

    /**
     * Path of the image being flashed, rewritten in setUp before every test.
     */
    private File image;

    @Before
    public void setUp() throws Exception {
        // as on Android, a spinner tells its listener of setSelection on its next layout, not at once
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // mkdirs just returns false if an earlier test already made the directory, and Files.write
        // truncates, so every test starts with both partitions at exactly 64 bytes.
        BY_NAME.mkdirs();
        Files.write(new File(BY_NAME, "recovery").toPath(), new byte[64]);
        Files.write(new File(BY_NAME, "boot").toPath(), new byte[64]);
        // The name holds a space, so the script has to quote the path, and the confirm message
        // shows the bare file name.
        image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "flash me.img");
        // 3000 bytes is far longer than the 64-byte partitions, so a successful dd visibly changes
        // the file length.
        byte[] bytes = new byte[3000];
        for (int i = 0; i < bytes.length; i++) {
            // The cast wraps, so the data is non-zero and patterned: i = 37 gives 259, which is
            // stored as 3.
            bytes[i] = (byte) (i * 7);
        }
        Files.write(image.toPath(), bytes);
    }

    @After
    public void tearDown() {
        // Clears the property so it cannot leak into test classes that run later in the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Pre-order search that checks the root itself first, then children in index order, and
     * returns the first view of the type; it returns null when none matches.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether a message bar (AppMsg) with this text shows on the activity. */
    static boolean shows(Activity activity, String text) {
        return showsIn(activity.findViewById(android.R.id.content), text);
    }

    /**
     * An exact text match decides the result by isShown, which is false if the view or any
     * ancestor is hidden; a hidden match returns false, so the parent's loop goes on to the next
     * sibling.
     */
    static boolean showsIn(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsIn(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String script(Activity activity) {
        // Throws NullPointerException when the content view holds no ShellHighlighter.
        return find(activity.findViewById(android.R.id.content), ShellHighlighter.class).getText().toString();
    }

    @Test
    public void openingAnImgFileFlashesItIntoTheRecoveryPartition() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(image));
        // the manifest sends .img files here
        assertEquals(FlashImageActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);
        // setup runs create, start, resume and visible; the idle then runs posted work such as the
        // deferred spinner selection that the script depends on.
        FlashImageActivity activity = Robolectric.buildActivity(FlashImageActivity.class, view).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // View id 1 is the path field, filled here from the intent's file URI.
        assertEquals(image.getAbsolutePath(), ((EditText) activity.findViewById(1)).getText().toString());
        String script = script(activity);
        // No partition was named, so the script targets the recovery entry under BY_NAME.
        assertTrue(script, script.contains("partition=\"" + new File(BY_NAME, "recovery").getAbsolutePath() + "\"\n"
                + "recovery=\"" + image.getAbsolutePath() + "\"\n"));
        assertTrue(script, script.endsWith("dd if=\"${recovery}\" of=\"${partition}\""));

        // Menu item id 2 starts the flash, which asks for confirmation first.
        shadowOf(activity).clickMenuItem(2);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to flash flash me.img?", confirm.getMessageView().getText().toString());
        confirm.getPositiveButton().performClick();

        // The flash finishes off the main thread, so await polls for the message bar instead of
        // asserting at once.
        await(() -> shows(activity, "SUCCESS"));
        // The recovery file now holds all 3000 image bytes, while boot keeps its 64.
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(new File(BY_NAME, "recovery").toPath()));
        assertEquals(64, new File(BY_NAME, "boot").length());
        assertFalse(new File(activity.getFilesDir(), "su.sh").exists());
    }

    @Test
    public void theLaunchersExtrasFlashABootImage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlashImageActivity.class)
                .putExtra(FlashImageActivity.EXTRA_FILEPATH, image.getAbsolutePath())
                .putExtra(FlashImageActivity.EXTRA_PARTITION_NAME, "boot");
        FlashImageActivity activity = Robolectric.buildActivity(FlashImageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(script(activity).contains("# Flash boot\n"));
        // the script is read-only until a long press on it
        ShellHighlighter editor = find(activity.findViewById(android.R.id.content), ShellHighlighter.class);
        assertFalse(editor.isEnabled() && editor.isFocusable());
        // A down at time 0 and an up at 1000 ms, with the looper idled one second in between, make
        // a press long enough for the long-press handler to fire.
        editor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        editor.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(editor.isEnabled() && editor.isFocusable());

        shadowOf(activity).clickMenuItem(2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        await(() -> shows(activity, "SUCCESS"));
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(new File(BY_NAME, "boot").toPath()));
        assertEquals(64, new File(BY_NAME, "recovery").length());
    }

    @Test
    public void aMissingImageOrPartitionIsRefused() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlashImageActivity.class)
                .putExtra(FlashImageActivity.EXTRA_FILEPATH, new File(image.getParent(), "gone.img").getAbsolutePath())
                .putExtra(FlashImageActivity.EXTRA_PARTITION_NAME, "boot");
        FlashImageActivity activity = Robolectric.buildActivity(FlashImageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Clears earlier dialogs so that the null check below sees only a dialog opened by this
        // tap.
        ShadowDialog.reset();
        shadowOf(activity).clickMenuItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // A path to a file that does not exist is refused with a message bar, and no confirm
        // dialog opens.
        assertTrue(shows(activity, "PLEASE SELECT A VALID IMG FILE"));
        assertEquals(null, ShadowDialog.getLatestDialog());

        // no boot partition on the device: the script holds the error and no dd
        new File(BY_NAME, "boot").delete();
        ((EditText) activity.findViewById(1)).setText(image.getAbsolutePath());
        String script = script(activity);
        assertTrue(script, script.endsWith("\n# ERROR: cannot locate boot partition"));
        assertFalse(script, script.contains("dd "));
    }
}
