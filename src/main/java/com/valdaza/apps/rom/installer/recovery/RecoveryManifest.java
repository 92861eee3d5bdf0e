/*
 * Fetches the list of recovery images for one device and turns each manifest entry into a
 * Recovery. A Recovery holds its download URL, name, device, manufacturer, a numeric type and a
 * shell command template. The type and the command are chosen from the entry's name. Later, a
 * Recovery finds its local file under the installer's download directory and puts that file's path
 * into the %s of the command template. When the manifest gave no command, getInstallCommand builds
 * one from the device's recovery partition and keeps it in the field.
 */
package com.valdaza.apps.rom.installer.recovery;

import android.content.Context;
import android.text.TextUtils;

import com.valdaza.apps.rom.installer.util.PartitionFinder;
import com.valdaza.apps.util.download.PageFetcher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import file.util.StoragePaths;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecoveryManifest {

    public static class Recovery {
        public String url;
        public String name;
        public String deviceName;
        public String manufacturer;
        // 1 = CWR, 2 = CWR touch, 3 = TWRP, 4 = unofficial CWR, 5 = stock, 6 = other
        public int type;
        /**
         * Command template with one %s for the image path. It may be null or empty until
         * getInstallCommand fills it, and it may contain the PACKAGE.NAME placeholder.
         */
        public String installCommand;

        public Recovery(String url, String name, String deviceName, String manufacturer, int type, String installCommand) {
            this.url = url;
            this.name = name;
            this.deviceName = deviceName;
            this.manufacturer = manufacturer;
            this.type = type;
            this.installCommand = installCommand;
        }

        public File getFile(Context context) {
            return new File(RecoveryInstaller.getDownloadDir(context), getFileName());
        }

        /**
         * Keeps only the text after the last slash, so "a/b/twrp.img" gives "twrp.img". With no
         * slash, lastIndexOf gives -1 and the whole url is returned.
         */
        public String getFileName() {
            return url.substring(url.lastIndexOf("/") + 1);
        }

        /**
         * The result is written back into installCommand, so later calls reuse it and skip the
         * partition lookup.
         */
        public String getInstallCommand(Context context) {
            if (installCommand == null || installCommand.equals("")) {
                try {
                    String recoverPartitionPath = PartitionFinder.getPartitionPath(context, "recovery");
                    if (!TextUtils.isEmpty(recoverPartitionPath)) {
                        // For example, a partition path of /dev/block/mmcblk0p7 gives "dd if=%s
                        // of=/dev/block/mmcblk0p7".
                        installCommand = "dd if=%s of=" + recoverPartitionPath;
                    } else {
                        installCommand = new File(context.getFilesDir(), "flash_image").getAbsolutePath() + " recovery %s";
                    }
                } catch (Exception e) {
                    // Any failure of the partition lookup falls back to the same flash_image
                    // command used for an empty path.
                    installCommand = new File(context.getFilesDir(), "flash_image").getAbsolutePath() + " recovery %s";
                }
            } else if(installCommand.contains("PACKAGE.NAME")){
                // replaceAll treats its first argument as a regular expression, and the match is
                // replaced by the app's package name.
                installCommand = installCommand.replaceAll("PACKAGE.NAME", context.getPackageName());
            }

            return installCommand;
        }

        public String getFlashCommand(Context context) {
            return String.format(getInstallCommand(context), getFile(context).getAbsolutePath());
        }

        /**
         * Types 1 and 2 give "cwr", 4 gives "cwr_unofficial" and 3 gives "twrp". Types 5, 6 and
         * any other value give "other". These are the same strings that the recovery picker
         * stores.
         */
        public String getTypeLabel() {
            switch (type) {
                case 1:
                case 2:
                    return "cwr";
                case 4:
                    return "cwr_unofficial";
                case 3:
                    return "twrp";
                default:
                    return "other";
            }
        }

        public String getRecoveryCommand(Context context) {
            // replaceFirst swaps the leading primary storage path for the external storage path
            // before the path goes into the template.
            final String filePath = getFile(context).getAbsolutePath().replaceFirst(StoragePaths.primaryStoragePath, StoragePaths.externalStorage.getAbsolutePath());
            return String.format(getInstallCommand(context), filePath);
        }
    }

    /**
     * Blocks on two network fetches. It returns an empty list when either fetch gives an empty
     * result. It throws JSONException when the manifest is malformed or lacks "recoveries", or
     * when an entry lacks "name" or "url".
     */
    public static List<Recovery> loadRecoveries(String device) throws JSONException {
        String url;
        String text;
        JSONObject json;
        JSONArray recoveriesArray;
        String twrpInstallCommand, cwrInstallCommand;
        String name;
        int type;
        String downloadUrl;
        String manufacturer;
        String deviceName;
        String installCommand;

        List<Recovery> recoveries = new ArrayList<Recovery>();

        System.out.println("url: " + String.format("https://manifests.example/android/recoveries/get_recovery_manifest.php?device=%s",device));

        // The first request returns the URL of the device's manifest
        url = PageFetcher.fetchPage(String.format("https://manifests.example/android/recoveries/get_recovery_manifest.php?device=%s",device));

        System.out.println("manifestUrl: " + url);

        if (TextUtils.isEmpty(url)) {
            return recoveries;
        }

        text = PageFetcher.fetchPage(url);
        System.out.println("text:" + text);
        if (!TextUtils.isEmpty(text)) {
            json = new JSONObject(text);
            // optString gives an empty string for an absent key, so the isEmpty checks below treat
            // a missing command and an empty one alike.
            twrpInstallCommand = json.optString("twrp_install_command");
            cwrInstallCommand = json.optString("cwmr_install_command");
            manufacturer = json.optString("manufacturer");
            deviceName = json.optString("device_name");
            recoveriesArray = json.getJSONArray("recoveries");

            for (int i = 0; i < recoveriesArray.length(); i++) {
                JSONObject jsonObject = recoveriesArray.getJSONObject(i);
                name = jsonObject.getString("name");
                downloadUrl = jsonObject.getString("url");
                // The TWRP prefix is tested first, so "TWRP unofficial" becomes type 3, not type
                // 4. TWRP entries prefer the TWRP command and fall back to the CWR one.
                if (name.toUpperCase().startsWith("TWRP")) {
                    type = 3;
                    if (TextUtils.isEmpty(twrpInstallCommand)) {
                        installCommand = cwrInstallCommand;
                    } else {
                        installCommand = twrpInstallCommand;
                    }
                } else if (name.toLowerCase().contains("sample studio") || name.toLowerCase().contains("unofficial")) {
                    type = 4;
                    installCommand = cwrInstallCommand;
                } else {
                    if ((name.toUpperCase().startsWith("CWR") || name.toUpperCase().startsWith("CWMR"))) {
                        type = 1;

                        // "CWR Touch" becomes type 2, but "CWMR Touch" stays type 1 because only
                        // the CWR prefix is checked here.
                        if(name.toUpperCase().startsWith("CWR") && name.toUpperCase().contains("TOUCH")) {
                            type = 2;
                        }

                        installCommand = cwrInstallCommand;
                    } else if(name.toUpperCase().startsWith("STOCK")) {
                        type = 5;

                        // Stock and other entries prefer the CWR command and fall back to the TWRP
                        // one.
                        if(TextUtils.isEmpty(cwrInstallCommand)) {
                            installCommand = twrpInstallCommand;
                        } else {
                            installCommand = cwrInstallCommand;
                        }
                    } else {
                        type = 6;

                        if(TextUtils.isEmpty(cwrInstallCommand)) {
                            installCommand = twrpInstallCommand;
                        } else {
                            installCommand = cwrInstallCommand;
                        }
                    }
                }
                // deviceName and manufacturer come from the top of the manifest, so every entry
                // shares them.
                recoveries.add(new Recovery(downloadUrl, name, deviceName, manufacturer, type, installCommand));
            }
        }
        return recoveries;
    }
}
