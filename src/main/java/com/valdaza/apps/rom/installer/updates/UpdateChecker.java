/*
 * Checks for a newer recovery and a newer ROM for this device, reports them through a Callback,
 * and builds the notifications for each. performCheck first compares the recovery list with stored
 * settings and calls onRecoveryFound on the calling thread. It then runs findLatestManifest and
 * posts onRomFound (only when a newer ROM is found) and then onCheckFinished through a shared
 * main-looper Handler, so those two run on the main thread, in that order, after the check
 * returns. checkUpdates decides whether performCheck runs on a new thread or on the caller's
 * thread. isNewerVersion and stripVersionSuffix supply the version comparison against the running
 * ROM's modversion property.
 */
package com.valdaza.apps.rom.installer.updates;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.valdaza.apps.rom.installer.activities.RecoveryListActivity;
import com.valdaza.apps.rom.installer.activities.RomDetailsActivity;
import com.valdaza.apps.rom.installer.manifests.types.RomManifest;
import com.valdaza.apps.rom.installer.manifests.types.RomManifestInfo;
import com.valdaza.apps.rom.installer.manifests.types.RomPackage;
import com.valdaza.apps.rom.installer.recovery.RecoveryManifest;
import com.valdaza.apps.rom.installer.recovery.RecoveryManifest.Recovery;
import com.valdaza.apps.rom.installer.source.parser.RomManifestLoader;
import com.valdaza.apps.rom.installer.util.Permissions;
import com.valdaza.apps.rom.installer.util.RecoverySettings;
import com.valdaza.apps.util.download.PageFetcher;
import com.jrummyapps.rominstaller.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import io.torverel.commons.android.PendingIntentFlags;
import app.prefs.ImageLoader;
import app.prefs.SharedPrefs;
import shell.SystemProperties;

public class UpdateChecker {

  private RecoverySettings settings;
  private Context context;
  /**
   * Shared by all instances and bound to the main looper, so callback results posted through it
   * reach the main thread whatever thread performs the check.
   */
  private static final Handler handler = new Handler(Looper.getMainLooper());

  public UpdateChecker(Context context) {
    settings = new RecoverySettings(context);
    this.context = context;
  }

  /**
   * check if the version string({@code newVersion}) is newer than the second
   * version string({@code oldVersion})
   */
  public static boolean isNewerVersion(String newVersion, String oldVersion)
      throws NumberFormatException {
    // Dashes count as dots. The shorter version is padded with "0" parts, then the parts are
    // compared as integers one by one. For example, "1.2" vs "1.1.5" is true, and so is "2.0" vs
    // "1.10".
    newVersion = newVersion.replaceAll("-", "\\.");
    oldVersion = oldVersion.replaceAll("-", "\\.");

    String[] newString = newVersion.split("\\.");
    String[] oldString = oldVersion.split("\\.");
    List<String> newList = new ArrayList<>();
    List<String> oldList = new ArrayList<>();
    // Arrays.asList returns a fixed-size list, so the parts are copied into ArrayLists that the
    // padding below can grow.
    newList.addAll(Arrays.asList(newString));
    oldList.addAll(Arrays.asList(oldString));

    if (newList.size() > oldList.size()) {
      int d = newList.size() - oldList.size();
      for (int sa = 0; sa < d; sa++)
        oldList.add("0");
    } else {
      // When both versions have the same number of parts, d is 0 and nothing is added.
      int d = oldList.size() - newList.size();
      for (int sa = 0; sa < d; sa++)
        newList.add("0");
    }

    // A non-digit part throws NumberFormatException.
    // A null argument throws before this point.
    for (int i = 0; i < newList.size(); i++) {
      Integer nt = Integer.valueOf(newList.get(i));
      Integer ot = Integer.valueOf(oldList.get(i));
      if (!nt.equals(ot)) return nt > ot;
    }
    // If every part is equal after padding, the version is not newer, so "1.0" against "1" is
    // false.
    return false;
  }

  /**
   * From Android 8.0 on, notifications need a channel; this one is silent, with no vibration or
   * badge. Creating a channel whose id already exists keeps its importance, sound and vibration as
   * first set, so this can be called before every notification.
   */
  private static void createNotificationChannel(Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      CharSequence name = context.getResources().getString(R.string.notification_channel_general);
      int importance = NotificationManager.IMPORTANCE_DEFAULT;
      NotificationChannel channel =
          new NotificationChannel("com_example_rom_installer_channel_general",
              name, importance);
      channel.setSound(null, null);
      channel.setShowBadge(false);
      channel.enableVibration(false);
      NotificationManager notificationManager =
          (NotificationManager) context
              .getSystemService(Context.NOTIFICATION_SERVICE);
      notificationManager.createNotificationChannel(channel);
    }
  }

  /**
   * Shows a notification that opens the recovery list. A null recovery means only that more
   * recoveries are listed, so a generic title is used. The fixed id makes each call replace the
   * previous recovery notification.
   */
  public static void showRecoveryNotification(Context context, Recovery recovery) {
    createNotificationChannel(context);
    PendingIntent i = PendingIntent.getActivity(context, 0, new Intent(context,
            RecoveryListActivity.class),
        PendingIntentFlags.immutableFlags(PendingIntent.FLAG_CANCEL_CURRENT));
    Notification not = new NotificationCompat.Builder(context,
        "com_example_rom_installer_channel_general")
        .setAutoCancel(true)
        .setTicker("Recovery Update")
        .setContentText("There is an update to your recovery")
        .setContentTitle(recovery == null
            ? "New Recoveries Available" : recovery.name)
        .setSmallIcon(R.drawable.ic_stat_notification)
        .setContentIntent(i)
        .build();
    NotificationManager nm = (NotificationManager)
        context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (Permissions.canPostNotifications(context)) nm.notify(16841684, not);
  }

  /**
   * Strips the end of a modversion string, so it can be separated and compared
   * against other modversion strings.
   */
  public static String stripVersionSuffix(String s) {
    // Null or empty input gives null. The lazy group keeps the digits and dots before the first
    // dash that has more text after it, so "2.3.1-beta" becomes "2.3.1". A string with no such
    // dash is returned unchanged.
    if (s == null || s.equals("")) return null;
    return s.replaceAll("([0-9.]+?)-.+", "$1");
  }

  public interface Callback {
    void onRecoveryFound(Recovery recovery);

    void onCheckFinished(UpdateResult result);

    void onRomFound(RomManifestInfo manifest);
  }

  private void performCheck(final Callback callback) {
    try {
      String product = settings.getBuildProduct();
      int prevCount = settings.getInt("number_of_recoveries", 0);
      List<Recovery> recoveryList = RecoveryManifest.loadRecoveries(product);
      int currentCount = recoveryList.size();
      // Growth is reported only when a previous count is stored. For example, stored 3 and now 5
      // gives true, while a stored count of 0 never triggers this.
      boolean notify = prevCount > 0 && currentCount > prevCount;

      String currentRecovery = settings.getCurrentRecovery();
      if (currentRecovery == null) {
        // When no current recovery is set, the type label "cwr" is matched.
        currentRecovery = "cwr";
      }

      Recovery latestRecovery = null;
      for (Recovery r : recoveryList) {
        if (r.getTypeLabel().equals(currentRecovery)) {
          latestRecovery = r;
          break;
        }
      }

      String name = latestRecovery == null ? "" : latestRecovery.name;
      // With no stored value, the default is the current name itself, so the comparison below sees
      // no change. A report needs a stored name that differs from the latest one found.
      String old = settings.getString("latest_recovery_info", name);
      if (latestRecovery != null && !TextUtils.equals(old, latestRecovery.name)) {
        callback.onRecoveryFound(latestRecovery);
      } else if (notify) {
        // A null recovery tells the callback that only the number of listed recoveries grew.
        callback.onRecoveryFound(null);
      }
    } catch (JSONException e) {
      // Recovery failures are only logged, so the ROM check below still runs and onCheckFinished
      // is still posted.
      Log.e("UpdateChecker", "Failed parsing recovery manifest", e);
    } catch (Exception e) {
      Log.e("UpdateChecker", "Failed checking latest recovery", e);
    }

    Log.i("UpdateChecker", "Checking for ROM updates...");

    final RomManifestInfo manifest = findLatestManifest();
    if (manifest != null) {
      handler.post(new Runnable() {
        @Override public void run() {
          callback.onRomFound(manifest);
        }
      });
    }

    Log.i("UpdateChecker", "Checking for gapps updates...");
    // onCheckFinished is posted whether or not a ROM was found, with a null manifest in the latter
    // case, so callers can treat it as the end of a check.
    final UpdateResult result = new UpdateResult();
    result.manifest = manifest;
    handler.post(new Runnable() {
      @Override public void run() {
        callback.onCheckFinished(result);
      }
    });
  }

  /**
   * Plays the ringtone whose URI is stored under "rom_update_sound", ignoring any failure, and
   * vibrates for 300 ms unless "vibrate_rom_updates" is false.
   */
  private void notifyUser(RecoverySettings settings) {
    String ringtone = settings.getString("rom_update_sound", null);
    if (ringtone != null) {
      try {
        Ringtone r = RingtoneManager
            .getRingtone(context, Uri.parse(ringtone));
        if (r != null) {
          r.play();
        }
      } catch (Exception ignored) {
      }
    }
    if (settings.getBoolean("vibrate_rom_updates", true)) {
      ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
    }
  }

  /**
   * Fetches a JSON notification description on a new thread and shows it once per "id". The stored
   * id is checked first, so a repeated id returns before "enabled" is even looked at. The id is
   * stored before the notification is posted, so a failure after that point is not retried.
   */
  public static void showAdNotification(final Context context) {
    // Bound to the main looper (UpdateService calls this on a worker thread with none). The
    // notification is built there, and the fetch runs on the new thread.
    final Handler h = new Handler(Looper.getMainLooper());
    new Thread() {
      public void run() {
        Looper.prepare();
        try {
          final SharedPrefs settings = new RecoverySettings(context);

          String json = PageFetcher.fetchPage("https://updates.example/android/ROM/manifests/notif_ad/ad.js");

          JSONObject o = new JSONObject(json);

          final int ID = o.getInt("id");

          boolean enabled = o.getBoolean("enabled");
          if (new RecoverySettings(context).
              getInt("rom_installer_notif_ad_id", -1) == ID) return;
          if (!enabled) return;

          // Loading the bitmap and reading the fields stay on this thread. Any exception,
          // including a missing JSON field, ends the thread without a notification.
          final Bitmap bmp = ImageLoader.loadBitmap(o.getString("large_icon"));
          final String title = o.getString("content_title");
          final String text = o.getString("context_info");
          final String url = o.getString("url");
          final String pack = o.getString("package_name");
          final String classname = o.getString("class_name");

          settings.putInt("rom_installer_notif_ad_id", ID);

          h.post(new Runnable() {
            @Override public void run() {
              // By default the intent views the JSON "url". When the named package is installed,
              // the intent instead launches the given class in it; a missing package throws
              // NameNotFoundException and leaves the URL intent in place.
              Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
              try {
                PackageInfo info = context.getPackageManager().getPackageInfo(pack, 0);
                if (info != null) {
                  intent.setAction(Intent.ACTION_MAIN);
                  intent.setClassName(pack, classname);
                } else {
                  Intent i = context.getPackageManager().getLaunchIntentForPackage(pack);
                  if (i != null) intent = i;
                }
              } catch (PackageManager.NameNotFoundException ignored) {
              }
              PendingIntent pending = PendingIntent.getActivity(context,
                  0, intent, PendingIntentFlags.immutableFlags(0));

              createNotificationChannel(context);

              Notification notification = new NotificationCompat.Builder(context,
                  "com_example_rom_installer_channel_general")
                  .setLargeIcon(bmp)
                  .setSmallIcon(R.drawable.ic_stat_notification).setContentTitle(title).setContentText(text)
                  .setContentIntent(pending).setAutoCancel(true).build();

              if (Permissions.canPostNotifications(context)) {
                NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
                Random random = new Random();
                // A random id below 5000 usually keeps one such notification from replacing
                // another.
                notificationManager.notify(random.nextInt(5000), notification);
              }
            }
          });
        } catch (Exception ignored) {
        }
      }
    }.start();
  }

  /**
   * <p/>
   * Checks for the latest ROM update on a background thread.
   * The results of this should be displayed using the {@link #showUpdateNotification(RomManifestInfo)} method.
   * </p>
   */
  public void checkUpdates(final Callback callback) {
    checkUpdates(true, callback);
  }

  /**
   * When background is true the check runs on a new thread. When it is false it runs on the
   * caller's thread and blocks it until the fetches finish.
   */
  public void checkUpdates(final boolean background, final Callback callback) {
    boolean showAds = settings.getBoolean("show_notification_ads_for_rom_installer", false);
    // The promotional notification starts its own thread whatever background is.
    if (showAds) showAdNotification(context);

    if (background) {
      new Thread() {
        public void run() {
          Looper.prepare();
          performCheck(callback);
        }
      }.start();
    } else {
      performCheck(callback);
    }
  }

  /**
   * Returns manifest info only when the device reports a developer id in
   * ro.rommanager.developerid, the index lists a manifest for this product from that developer,
   * and one of its packages for the product has a newer version than the stripped ro.modversion.
   * Any exception along the way gives null.
   */
  public RomManifestInfo findLatestManifest() {
    String devid = SystemProperties.get("ro.rommanager.developerid", null);
    if (devid == null) return null;
    String product = settings.getBuildProduct();

    try {
      List<RomManifestInfo> manifests = RomManifestLoader.fetchManifestIndex(
          "https://updates.example/android/ROM/manifests/master_rom_manifest.js").findByPath(product);

      RomManifestInfo romManifestInfo = null;
      for (RomManifestInfo romManifestInfo1 : manifests) {
        // The first manifest whose developer id matches wins.
        if (romManifestInfo1.developerId.equals(devid)) {
          romManifestInfo = romManifestInfo1;
          break;
        }
      }
      if (romManifestInfo == null) return null;

      RomManifest romManifest = RomManifestLoader.fetchRomDetails(romManifestInfo.manifestUrl);
      String version = SystemProperties.get("ro.modversion", null);
      if (romManifest.packages == null || romManifest.getPackagesFor(product).isEmpty()) return null;

      // A missing or empty modversion becomes null here, which makes isNewerVersion throw, so the
      // method ends in the catch and returns null.
      version = stripVersionSuffix(version);
      for (RomPackage pkg : romManifest.getPackagesFor(product)) {
        // One package newer than the running version is enough; packages are not compared with
        // each other.
        if (isNewerVersion(pkg.getVersion(), version)) return romManifestInfo;
      }
    } catch (Exception ignored) {
    }

    return null;
  }

  /**
   * Opens RomDetailsActivity with the manifest as an extra. FLAG_UPDATE_CURRENT puts this manifest
   * into any existing matching PendingIntent, and the fixed id replaces any earlier update
   * notification. notifyUser then plays the configured sound and vibration.
   */
  public void showUpdateNotification(RomManifestInfo manifest) {
    if (manifest == null) return;
    Intent intent = new Intent(context, RomDetailsActivity.class);
    intent.putExtra(RomDetailsActivity.EXTRA_MANIFEST_INFO, manifest);
    PendingIntent pending = PendingIntent.getActivity(context,
        0, intent, PendingIntentFlags.immutableFlags(PendingIntent.FLAG_UPDATE_CURRENT));
    createNotificationChannel(context);
    Notification notification = new NotificationCompat
        .Builder(context, "com_example_rom_installer_channel_general").setSmallIcon(R.drawable.ic_stat_notification)
        .setContentTitle(context.getString(R.string.rom_update_available))
        .setContentText(context.getString(R.string.rom_update_available_summary, manifest.name))
        .getNotification();
    // The builder was given neither auto-cancel nor a content intent, so both are set on the built
    // Notification.
    notification.flags |= Notification.FLAG_AUTO_CANCEL;
    notification.contentIntent = pending;
    NotificationManager notificationManager = (NotificationManager)
        context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (Permissions.canPostNotifications(context)) notificationManager.notify(654847, notification);

    RecoverySettings settings = new RecoverySettings(context);
    notifyUser(settings);
  }

  /**
   * The outcome passed to onCheckFinished; manifest is the value sent to onRomFound, or null.
   */
  public static final class UpdateResult {
    public RomManifestInfo manifest;

    public boolean hasManifest() {
      return manifest != null;
    }
  }
}
