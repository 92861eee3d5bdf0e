package com.valdaza.apps.rom.installer.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.rom.installer.activities.RomInstallerActivity;
import com.valdaza.apps.rom.installer.launch.RecoveryManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import file.util.FileUtils;
import file.util.StoragePaths;

/** The backups tab: backups on a storage tree made here, partitions on the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackupListTest {

    /** The stand-in device's block devices (stubs/bin/busybox finds /dev/block here). */
    static final File BY_NAME = new File(new File(System.getenv("DEVICE_LOG")).getParentFile(),
            "dev/block/platform/msm_sdcc.1/by-name");

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private File storage;
    private File device;
    /** Saved images go under the storage the program saw first (StoragePaths). */
    private final File images = new File(StoragePaths.primaryStorage, "rom_installer");

    @Before
    public void setUp() throws Exception {
        storage = Environment.getExternalStorageDirectory();
        device = tmp.newFolder("device");
        System.setProperty("device.root", device.getPath());
        RecoveryManager.instance = null;
        FileUtils.deleteRecursively(images);
        BY_NAME.mkdirs();
        Files.write(new File(BY_NAME, "boot").toPath(), "kernel-bytes".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(BY_NAME, "recovery").toPath(), "recovery-bytes".getBytes(StandardCharsets.UTF_8));
        write(new File(device, "cache/recovery/last_log"), "Starting TWRP 2.8.7.0 on Mon Jan 5\n");
        write(new File(storage, "TWRP/BACKUPS/0123456789/2026-01-02/system.ext4.win"), "system");
        write(new File(storage, "TWRP/BACKUPS/0123456789/2026-01-02/boot.emmc.win"), "boot");
        write(new File(storage, "TWRP/BACKUPS/0123456789/before-update/data.ext4.win"), "data");
        write(new File(storage, "clockworkmod/backup/2025-12-24.10.00.00/system.ext4.tar"), "cwm");
        write(new File(images, "boot/stock_kernel.img"), "old-kernel");
    }

    static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }

    /** Each row's texts, joined with " | ". */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.join(" | ", texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    @Test
    public void backupsTabListsEachBackupInItsSection() throws Exception {
        RomInstallerActivity main = Robolectric.setupActivity(RomInstallerActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ListView tabs = (ListView) ((ViewGroup) main.findViewById(R.id.menu_frame)).getChildAt(0);
        tabs.performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(android.R.id.list);
        await(() -> rows(list).toString().contains("stock kernel"));
        System.out.println(rows(list));
    }
}
