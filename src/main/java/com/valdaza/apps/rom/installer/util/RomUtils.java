package com.valdaza.apps.rom.installer.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.Html;
import android.util.Log;

import com.valdaza.apps.rom.installer.activities.RomInstallerActivity;
import com.valdaza.apps.rom.installer.activities.RomInstallerPreferences;
import com.valdaza.apps.rom.installer.activities.WelcomeActivity;
import com.valdaza.apps.rom.installer.upgrade.PlanView;
import com.jrummyapps.rominstaller.R;
import app.dialog.AlertDialog;
import shell.BinaryPaths;
import shell.ExternalStorage;
import shell.RebootCommands.RebootType;
import shell.exec.Shell.Result;
import file.util.StoragePaths;
import app.ui.font.FontHelper;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A stateless holder of static methods; none of them depends on another having been called first.
 */
public class RomUtils {

	public static String downloadsDir = ExternalStorage.rootPath() + "/romtoolbox/downloads/";
	/**
	 * Built from the same root as downloadsDir; the path always ends with a slash, so callers can
	 * append a file name directly.
	 */
	public static final String clockworkModDir = ExternalStorage.rootPath() + "/clockworkmod/";

	/**
	 * Each of these arrays holds lowercase device codes that boardDeviceMap groups under one board
	 * name.
	 */
	public static final String[] msm8960DtDevices = new String[] { "xt1053", "xt1058", "xt1060", "xt1055", "xt1080" };
	public static final String[] msm8960Devices = new String[] { "xt897", "xt901", "xt905", "xt907", "xt905", "xt925", "xt926", "mb886", "xt897c", };
	public static final String[] jflteDevices = new String[] { "jflteatt", "jfltecan", "jfltecri", "jfltecsp", "jfltespr", "jfltetmo", "jflteusc", "jfltevzw", "jfltexx" };
	public static final String[] d2lteDevices = new String[] { "d2att", "d2cri", "d2mtr", "d2spr", "d2tmo", "d2usc", "d2vzw" };
	public static final String[] hlteDevices = new String[] { "hltespr", "hltetmo", "hltevzw", "hltexx" };
	public static final String[] m8Devices = new String[] { "m8whl", "m8wl", "m8spr", "m8vzw", "htc_m8whl", "htc_m8wl" };
	/**
	 * Each row is {String board, String[] devices}, so readers must cast both elements. The rows
	 * point at the same arrays as the constants above, so a change made through either is seen by
	 * the other.
	 */
	public static final Object[][] boardDeviceMap = new Object[][] {
		{ "jflte", jflteDevices },
		{ "d2lte", d2lteDevices },
		{ "hlte", hlteDevices },
		{ "moto_msm8960", msm8960Devices },
		{ "moto_msm8960dt", msm8960DtDevices },
		{ "m8", m8Devices },
	};

	/**
	 * Builds the dialog but does not show it; showChangelog does both.
	 */
	public static AlertDialog createChangelogDialog(final Context context) {
		// Stays empty if the package lookup throws, so the title then ends in " v. " with nothing
		// after it.
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			versionName = pm.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e1) {}
		// Hand-written HTML, rendered by Html.fromHtml below; only the simple tags and character
		// entities that method supports will show styling.
		String changelog = "<big><b>September 14<small>th</small>, 2016</b></big>"
				+ "<br><strong><small>Version 1.3.0.0</small></strong><br>"
				+ "<small>"
				+ "<br>&#160;<font color=\"#0099CC\">&#10003;</font> Update to latest recoveries."
				+ "<br>&#160;<font color=\"#0099CC\">&#10003;</font> Improve flashing recovery command."
				+ "<br>&#160;<font color=\"#0099CC\">&#10003;</font> Removed broken goo.im functionality"
				+ "<br>&#160;<font color=\"#0099CC\">&#10003;</font> Miscellaneous bug fixes"
				+ "</small>"
				+ "</small><br><br><font color=\"#888888\"><small><b>Thank you for the support!</b></small></font>"
				+ "<br><br>"
				+ "<big><b>January 29<small>th</small>, 2015</b></big><br><strong><small>Version 1.2.6.2</small></strong><br><small>"
				+ "<br>&#160;<font color=\"#0099CC\">&#10003;</font> <b><font color=\"#ffffff\">CHANGE:</font></b> Updated third party libraries and Google Billing."
				+ "<br>&#160;<font color=\"#0099CC\">&#10003;</font> <b><font color=\"#ffffff\">IMPROVEMENT:</font></b> Compiled against Lollipop.</small>"
				+ "</small><br><br><font color=\"#888888\"><small><b>Thank you for the support!</b></small></font>"
				+ "<br><br>"
				+ "<big><b>July 31<small>st</small>, 2014</b></big><br><strong><small>Version 1.2.6.0</small></strong><br><small>"
				+ "<br>&#160;<font color=\"#0099CC\">&#10003;</font> <b><font color=\"#ffffff\">IMPROVEMENT:</font></b> Added back more functionality to Goo Manager. Still a WIP."
				+ "<br>&#160;<font color=\"#0099CC\">&#10003;</font> <b><font color=\"#ffffff\">IMPROVEMENT:</font></b> Fix crash in 'Flash Image'."
				+ "<br>&#160;<font color=\"#b2b629\">&#10003;</font> <b><font color=\"#ffffff\">NOTE:</font></b> goo.im is currently modifying their API. We are working with them and we will add support for the new official API as soon as it is available.</small>"
				+ "<br><br><big><b>July 21<small>st</small>, 2014</b></big><br><strong><small>Version 1.2.5.9</small></strong><br><small>"
				+ "<br>&#160;<font color=\"#0099CC\">&#10003;</font> <b><font color=\"#ffffff\">NEW:</font></b> Added support for HTC One M8 unified builds."
				+ "<br>&#160;<font color=\"#0099CC\">&#10003;</font> <b><font color=\"#ffffff\">IMPROVEMENT:</font></b> Add back support for goo.im.</small>"
				+ "<br><br><big><b>June 30<small>th</small>, 2014</b></big><br><strong><small>Version 1.2.5.7</small></strong><br><small>"
				+ "<br>&#160;<font color=\"#0099CC\">&#10003;</font> <b><font color=\"#ffffff\">IMPROVEMENT:</font></b> Improvements for devices with no custom recovery support."
				+ "<br>&#160;<font color=\"#0099CC\">&#10003;</font> <b><font color=\"#ffffff\">IMPROVEMENT:</font></b> Remove showing URL from Carbon ROM as requested by them.</small>"
				+ "<br><br><big><b>April 24<small>th</small>, 2014</b></big><br><strong><small>Version 1.2.5.5</small></strong><br><small>"
				+ "<br>&#160;<font color=\"#0099CC\">&#10003;</font> <b><font color=\"#ffffff\">NEW:</font></b> Add support for unified builds (jflte, hlte, d2lte, etc.)"
				+ "<br>&#160;<font color=\"#0099CC\">&#10003;</font> <b><font color=\"#ffffff\">IMPROVEMENT:</font></b> Hide app from Example Extras section.</small>"
				+ "<br><br><big><b>April 8<small>th</small>, 2014</b></big><br><strong><small>Version 1.2.5.3</small></strong><br><small>"
				+ "<br>&#160;<font color=\"#0099CC\">&#10003;</font> <b><font color=\"#ffffff\">NEW:</font></b> Added support for flashing kernels."
				+ "<br>&#160;<font color=\"#0099CC\">&#10003;</font> <b><font color=\"#ffffff\">IMPROVEMENT:</font></b> Updated third party libraries."
				+ "<br>&#160;<font color=\"#0099CC\">&#10003;</font> <b><font color=\"#ffffff\">IMPROVEMENT:</font></b> More improvements to load time."
				+ "<br>&#160;<font color=\"#0099CC\">&#10003;</font> <b><font color=\"#ffffff\">BUG FIX:</font></b> OutOfMemoryError fixes."
				+ "<br>&#160;<font color=\"#0099CC\">&#10003;</font> <b><font color=\"#ffffff\">BUG FIX:</font></b> Orientation change fixes.</small>"
				+ "<br><br><big><b>March 27<small>rd</small>, 2014</b></big><br><strong><small>Version 1.2.4.1</small></strong><br><small>"
				+ "<br>&#160;<font color=\"#0099CC\">&#10003;</font> <b><font color=\"#ffffff\">NEW:</font></b> Changelog support for ROMs."
				+ "<br>&#160;<font color=\"#0099CC\">&#10003;</font> <b><font color=\"#ffffff\">NEW:</font></b> Preference to change the sort type of the ROM list."
				+ "<br>&#160;<font color=\"#0099CC\">&#10003;</font> <b><font color=\"#ffffff\">NEW:</font></b> Preference to show/hide goo.im developers and community websites."
				+ "<br>&#160;<font color=\"#0099CC\">&#10003;</font> <b><font color=\"#ffffff\">NEW:</font></b> File picker filters zips only. New preference to change what extensions are listed."
				+ "<br>&#160;<font color=\"#0099CC\">&#10003;</font> <b><font color=\"#ffffff\">IMPROVEMENT:</font></b> Faster loading ROM lists."
				+ "<br>&#160;<font color=\"#0099CC\">&#10003;</font> <b><font color=\"#ffffff\">IMPROVEMENT:</font></b> Higher quality images of screenshots, logos, and banners"
				+ "<br>&#160;<font color=\"#0099CC\">&#10003;</font> <b><font color=\"#ffffff\">IMPROVEMENT:</font></b> You no longer need to restart the app when changing the build device"
				+ "<br>&#160;<font color=\"#0099CC\">&#10003;</font> <b><font color=\"#ffffff\">IMPROVEMENT:</font></b> UI enhancements"
				+ "<br>&#160;<font color=\"#0099CC\">&#10003;</font> <b><font color=\"#ffffff\">CHANGE:</font></b> ROM Details page now loads in its own activity."
				+ "<br>&#160;<font color=\"#0099CC\">&#10003;</font> <b><font color=\"#ffffff\">BUG FIX:</font></b> Fix downloading ROMs which have URL redirects (HTML error 302).</small>"
				+ "<br><br><big><b>March 3<small>rd</small>, 2014</b></big><br><strong><small>Version 1.2.1.0</small></strong>"
				+ "<small><br>&#160;<font color=\"#0099CC\">&#10003;</font> <b><font color=\"#ffffff\">NEW:</font></b> Added ability to flash recovery & boot images."
				+ "<br>&#160;<font color=\"#0099CC\">&#10003;</font> <b><font color=\"#ffffff\">NEW:</font></b> Added follow us buttons to sliding menu.</small>"
				+ "<br><br><big><b>13 Feb, 2014</b></big><strong><small>Version 1.2.0.0</small></strong><br><small>"
				+ "<br>&#160;<font color=\"#0099CC\">&#10003;</font> <b><font color=\"#ffffff\">IMPROVEMENT:</font></b> Improve Goo Manager sytle/theme"
				+ "<br>&#160;<font color=\"#0099CC\">&#10003;</font> <b><font color=\"#ffffff\">BUG FIX:</font></b> Fix issues with goo.im API"
				+ "<br>&#160;<font color=\"#0099CC\">&#10003;</font> <b><font color=\"#ffffff\">BUG FIX:</font></b> Fix issues with selecting downloaded zips to install using other apps</small>"
				+ "<br><br><big><b>7 Feb, 2014</b></big><strong><small>Version 1.1.9.0 <font color=\"#888888\">Beta</font></small></strong><br>"
				+ "<small>"
				+ "<br>&#160;<font color=\"#0099CC\">&#10003;</font> <b><font color=\"#ffffff\">NEW:</font></b> Add options to backup current recovery and kernel (see Backup & Restore)."
				+ "<br>&#160;<font color=\"#0099CC\">&#10003;</font> <b><font color=\"#ffffff\">NEW:</font></b> Add unofficial builds for ClockworkMod (no need for ROM Manager when using an unofficial build)"
				+ "<br>&#160;<font color=\"#0099CC\">&#10003;</font> <b><font color=\"#ffffff\">NEW:</font></b> Added back Carbon ROM."
				+ "<br>&#160;<font color=\"#0099CC\">&#10003;</font> <b><font color=\"#ffffff\">IMPROVEMENT:</font></b> Bug fixes & UI enhancements."
				+ "</small>"
				+ "<br><br><big><b>1 Feb, 2014</b></big><strong><small>Version 1.1.8.0 <font color=\"#888888\">Beta</font></small></strong><br>"
				+ "<small>"
				+ "<br>&#160;<font color=\"#0099CC\">&#10003;</font> <b><font color=\"#ffffff\">NEW:</font></b> Add stock recoveries for deb, flo, frouper, hammerhead, maguro, mako, manta, tilapia, toro, toroplus, and tuna."
				+ "<br>&#160;<font color=\"#0099CC\">&#10003;</font> <b><font color=\"#ffffff\">BUG FIX:</font></b> Remove double ROM links."
				+ "</small>"
				+ "<br><br>";
		// The negative button only dismisses the dialog; the message is left empty here and filled
		// in after the dialog is built.
		AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.styleDefault).setIcon(R.drawable.T).setBackgroundResource(R.drawable.p).setTitle(context.getString(R.string.l) + " v. " + versionName)
				.setMessage("").setNegativeButton(R.string.s, AlertDialog.dismissListener);
		// A null plan adds no upgrade button, so nothing is offered while no plan has been set.
		PlanView.PlanType plan = PlanView.currentPlan;
		// The upgrade button is added only for a known plan other than Gold, and never when the
		// dialog opens from the preferences screen.
		if (plan != null && plan != PlanView.PlanType.Gold && !(context instanceof RomInstallerPreferences)) {
			// The listener captures context, so the dialog holds a reference to the activity that
			// created it for as long as it lives.
			builder.setPositiveButton(R.string.p1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Each branch casts to the concrete activity type that
					// PlanView.showUpgradeDialog accepts; any other context makes the click do
					// nothing.
					if (context instanceof RomInstallerPreferences) {
						PlanView.showUpgradeDialog((RomInstallerPreferences) context);
					} else if (context instanceof RomInstallerActivity) {
						PlanView.showUpgradeDialog((RomInstallerActivity) context);
					} else if (context instanceof WelcomeActivity) {
						PlanView.showUpgradeDialog((WelcomeActivity) context);
					}
				}
			});
		}
		// The message view only exists once the dialog is built, which is why the text and font
		// are set after this line.
		AlertDialog dialog = new AlertDialog(builder);
		// Sets the parsed HTML as styled text, so tags show as formatting rather than raw markup.
		dialog.getMessageView().setText(Html.fromHtml(changelog));
		// Loads the typeface from the caller's assets each time a dialog is built.
		dialog.getMessageView().setTypeface(FontHelper.getRobotoLight(context.getAssets()));
		return dialog;
	}

	public static String toDownloadPath(String url) {
		String path;
		// Any URL already starting with "http", including "https", is kept as it is.
		if (!url.startsWith("http"))
			url = "http://" + url;
		try {
			path = downloadsDir + url.substring(url.lastIndexOf("//") + 2);
		} catch (IndexOutOfBoundsException e) {
			path = downloadsDir + url.substring(url.lastIndexOf("/") + 1);
		}
		return path;
	}

	/**
	 * Returns path with its storage root replaced by /sdcard, or by /sdcard/0 where that directory
	 * exists. If /sdcard is missing, or no known root prefixes the path, the path is returned
	 * unchanged.
	 */
	public static String replaceSdcardPath(String path) {
		String defaultPath = "/sdcard";
		// shell.DevicePaths.of maps the literal path before the existence check, so the check runs
		// on whatever it returns.
		if (!new File(shell.DevicePaths.of(defaultPath)).exists()) {
			return path;
		}
		File secondaryStorage = StoragePaths.firstSecondaryStorage();
		File primaryStorage = StoragePaths.primaryStorage;
		String toReplacePath = null;
		// Roots are tried in a fixed order, primary first. A path under the primary root is never
		// matched against the secondary one, and "/mnt/sdcard/" is tried last.
		if (path.startsWith(primaryStorage.getAbsolutePath())) {
			toReplacePath = primaryStorage.getAbsolutePath();
		} else if (secondaryStorage != null && path.startsWith(secondaryStorage.getAbsolutePath())) {
			toReplacePath = secondaryStorage.getAbsolutePath();
		} else if (path.startsWith(ExternalStorage.rootPath())) {
			toReplacePath = ExternalStorage.rootPath();
		} else if (path.startsWith("/mnt/sdcard/")) {
			toReplacePath = "/mnt/sdcard";
		}
		// On Ice Cream Sandwich and later, a /sdcard/0 directory makes it the target. If the
		// primary root were "/storage/emulated/0", then "/storage/emulated/0/a.zip" would become
		// "/sdcard/0/a.zip".
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && new File(shell.DevicePaths.of(defaultPath + "/0")).isDirectory()) {
			defaultPath += "/0";
		}
		if (toReplacePath != null) {
			// replaceFirst reads toReplacePath as a regular expression; because path starts with
			// that prefix, the first match begins at index 0.
			return path.replaceFirst(toReplacePath, defaultPath);
		}
		return path;
	}

	/**
	 * Translates a clicked view id into the matching RebootType, testing each id in turn.
	 */
	public static RebootType getRebootType(int id) {
		if (id == R.id.v0) {
			return RebootType.Reboot;
		}

		if (id == R.id.u0) {
			return RebootType.Hot_Reboot;
		}

		if (id == R.id.x0) {
			return RebootType.Special_Reboot_Recovery;
		}

		if (id == R.id.w0) {
			return RebootType.Reboot_Bootloader;
		}

		if (id == R.id.s0) {
			return RebootType.Shutdown;
		}

		if (id == R.id.y0) {
			return RebootType.Restart_Statusbar;
		}

		// Any id not listed gives null, so callers must handle null.
		return null;
	}

	/**
	 * True when an entry named "clockworkmod" exists under the external storage root; it can be a
	 * file or a directory.
	 */
	public static boolean hasClockworkMod() {
		if (new File(ExternalStorage.rootPath(), "clockworkmod").exists()) {
			return true;
		}
		return false;
	}

	/**
	 * Looks for a "twrp" or "TWRP" entry under the primary root, then the secondary root, then the
	 * external storage root. The first match returns true.
	 */
	public static boolean hasTwrp() {
		File secondaryStorage = StoragePaths.firstSecondaryStorage();
		File primaryStorage = StoragePaths.primaryStorage;
		if (new File(primaryStorage, "twrp").exists() || new File(primaryStorage, "TWRP").exists()) {
			return true;
		}
		// On the secondary root only the uppercase name is checked.
		if (secondaryStorage != null && new File(secondaryStorage, "TWRP").exists()) {
			return true;
		}
		return new File(ExternalStorage.rootPath(), "twrp").exists()
				|| new File(ExternalStorage.rootPath(), "TWRP").exists();
	}

	/**
	 * True when any entry name in the zip contains both "META-INF" and "update-". If Java cannot
	 * open the archive, it lists the archive with busybox unzip instead.
	 */
	public static boolean isUpdateZip(String path) {
		boolean isUpdateZip = false;
		ZipFile zipfile;
		try {
			zipfile = new ZipFile(path);
			Enumeration<? extends ZipEntry> e = zipfile.entries();
			while (e.hasMoreElements()) {
				ZipEntry entry = e.nextElement();
				String zipName = entry.getName();
				// The match is on substrings, not exact paths, so any entry whose name contains
				// both strings counts, wherever it sits in the archive.
				if (zipName.contains("META-INF") && zipName.contains("update-")) {
					isUpdateZip = true;
					break;
				}
			}
		} catch (IOException e) {
			// Opening failed, so the shell listing is the only source. An embedded single quote
			// becomes '\'' so that a'b is passed as 'a'\''b'.
			Log.e("RomUtils", "Error opening zip file" , e);
			// Single-quote the path so the shell does not interpret any of its characters.
			Result r = ExternalStorage.runCommand(BinaryPaths.pathOf("busybox") + " unzip -l '" + path.replace("'", "'\\''") + "'" );
			// A failed command, or one with no stdout, skips the scan, and the method returns
			// false.
			if (r.isSuccess()) {
				if (r.stdout != null) {
					// Each line of the listing is tested with the same two-substring rule used on
					// entry names above.
					String[] lines = r.stdout.split("\n");
					for (String line : lines) {
						if (line.contains("META-INF") && line.contains("update-")) {
							return true;
						}
					}
				}
			}
			// Reached only when no listed line matched, so this is always false.
			return isUpdateZip;
		}
		// The archive is closed only after a successful scan. An error while closing is ignored,
		// so the answer still comes back.
		try {  
			zipfile.close();  
		} catch (IOException e) {
		}  
		return isUpdateZip;
	}
	
	/**
	 * Builds a new dialog on each call and shows it at once, so it must run on the UI thread like
	 * any dialog show.
	 */
	public static void showChangelog(Context context) {
		createChangelogDialog(context).show();
	}

}
