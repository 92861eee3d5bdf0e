/*
 * Builds the settings screen and handles each setting's click with a dialog, picker or launch.
 * onCreatePreferences loads the XML, keeps references to the preferences, fills their summaries
 * from RecoverySettings and registers this fragment for preference changes; onDestroy unregisters
 * it. Dialogs write their choices straight to the store, and onSharedPreferenceChanged mirrors
 * some keys into a flag file or a summary. The device codename flow spans three methods: the input
 * dialog opens fetchDeviceList, which loads the device list in the background, and
 * showDeviceDialog writes the picked codename back into that input dialog.
 */
package com.valdaza.apps.rom.installer.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import app.dialog.AlertDialog;
import app.dialog.AlertDialog.ListItem;
import app.filebrowser.FileBrowser;
import shell.ExternalStorage;
import app.ui.font.FontHelper;
import app.prefs.ImageLoader;

import com.valdaza.apps.rom.installer.activities.PrivacyCenterActivity;
import com.valdaza.apps.rom.installer.activities.RomInstallerPreferences;
import com.valdaza.apps.rom.installer.billing.BillingActivity;
import com.valdaza.apps.rom.installer.launch.InstallLauncher;
import com.valdaza.apps.rom.installer.upgrade.PlanView;
import com.valdaza.apps.rom.installer.util.RecoverySettings;
import com.valdaza.apps.rom.installer.util.RomUtils;
import com.valdaza.apps.util.download.PageFetcher;
import com.jrummyapps.rominstaller.R;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.safedk.android.utils.Logger;
import io.torverel.commons.android.SupportEmailSender;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class RomInstallerPreferencesFragment extends PreferenceFragmentCompat
		implements Preference.OnPreferenceClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

	// Created or deleted to mirror the quick_backup_restore preference.
	private static final File quickBackupFlagFile = new File(RomUtils.clockworkModDir, ".hidenandroidprogress");

	/**
	 * Backing store for every setting read or written here; it is created first in
	 * onCreatePreferences.
	 */
	private RecoverySettings preferenceStore;
	private CheckBoxPreference quickBackupRestorePref;
	private Preference currentRecoveryPref, romDownloadPathPref, downloadZipPref, romVersionPref, changelogPref,
					   rateOnGooglePlayPref, filePickerExtensionsPref, romListSortTypePref, userdefinedBuildDevicePref,
                       contactUsPref, helpAndFaqPref, termsOfServicePref, privacyPolicyPref,
					   privacyCenterPref, copyrightPref, upgradePref, restoreTransactionsPref;

	/**
	 * The codename input dialog. showDeviceDialog writes into its input field, so it must be
	 * created before the device list is shown.
	 */
	private AlertDialog deviceDialog;
	/**
	 * Cached list of devices. It is fetched only when null or empty, so later opens reuse it
	 * without a network call.
	 */
	private List<ListItem> deviceList;
	/**
	 * The row picked in the device list, or -1 when nothing has been picked since the list opened.
	 */
	private int selectedDeviceIndex;

	/**
	 * The enabled state set here is also set in updateRecoverySummary, which adds or removes the
	 * checkbox to match the new type.
	 */
	private void onRecoveryTypeChanged(String type) {
		quickBackupRestorePref.setEnabled(TextUtils.equals(type, "cwr") || TextUtils.equals(type, "cwr_unofficial"));
		updateRecoverySummary();
	}

	private void fetchDeviceList() {
		// An empty cache counts as missing, so a failed fetch is retried the next time.
		if (deviceList == null || deviceList.isEmpty()) {
			final AlertDialog dialog = new AlertDialog.Builder(getActivity(), AlertDialog.styleDefault)
					.setProgressText(R.string.z0)
					.show();

			new Thread() {
				// Runs on the main thread through the posted Runnable. The isAdded check stops the
				// dialog from opening after the fragment has left its activity.
				private void dismissAndShowDialog(AlertDialog dialog) {
					dialog.dismiss();
					if (RomInstallerPreferencesFragment.this.isAdded()) {
						showDeviceDialog();
					}
				}

				@Override
				public void run() {
					// Gives the worker thread its own Looper before any dialog or resource code
					// runs on it.
					Looper.prepare();
					// A new list is assigned before parsing, so a failure leaves it empty or
					// partly filled.
					deviceList = new ArrayList<ListItem>();

					try {
						String jSon = PageFetcher.fetchPage("https://developer.example/android/devices/devices.js");
						JSONObject object = new JSONObject(jSon);

						String buildProduct = preferenceStore.getBuildProduct();

						// Each JSON key is a codename and its value is the display name. The entry
						// whose key equals the build product starts checked, and the key is kept
						// as subtext for later use.
						Iterator<String> keys = object.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							String device = object.getString(key);

							boolean checked = buildProduct.equals(key);
							ListItem item = new ListItem(device, checked);
							item.subtext = key;
							item.secondaryTextColor = getResources().getColor(R.color.b);
							item.primaryTypeface = FontHelper.getRobotoLight(getContext().getAssets());
							deviceList.add(item);
						}
						Collections.sort(deviceList, AlertDialog.itemNameComparator);
					} catch (Throwable ignored) {}

					// Always posted, even after a failure, so the progress dialog is dismissed and
					// showDeviceDialog decides between the list and an error toast.
					new Handler(Looper.getMainLooper()).post(() -> dismissAndShowDialog(dialog));
				}
			}.start();

		} else {
			showDeviceDialog();
		}
	}

	/**
	 * Builds an HTML summary for the current recovery type and shows the quick backup checkbox
	 * only for the two CWM types. Without a stored latest_recovery_info, the type's short name is
	 * shown in the parentheses instead.
	 */
	private void updateRecoverySummary() {
		final String recoveryType = preferenceStore.getCurrentRecovery();
		final String recoveryVersion = preferenceStore.getString("latest_recovery_info", null);
		String recoverySummary;

		if (TextUtils.equals(recoveryType, "cwr")) {
			recoverySummary = getString(R.string.m) + " <font color=\"#0099cc\">(" + (recoveryVersion == null ? "CWMR" : recoveryVersion) + ")</font>";
		} else if (TextUtils.equals(recoveryType, "cwr_unofficial")) {
			recoverySummary = getString(R.string.m) + " <font color=\"#0099cc\">(" + (recoveryVersion == null ? "CWMR" : recoveryVersion) + ")</font>";
		} else if (TextUtils.equals(recoveryType, "twrp")) {
			recoverySummary = getString(R.string.Y0) + " <font color=\"#0099cc\">(" + (recoveryVersion == null ? "TWRP" : recoveryVersion) + ")</font>";
		} else {
			recoverySummary = getString(R.string.o1);
		}
		PreferenceScreen prefScreen = getPreferenceScreen();
		if (TextUtils.equals(recoveryType, "cwr") || TextUtils.equals(recoveryType, "cwr_unofficial")) {
			PreferenceCategory category = (PreferenceCategory) prefScreen.findPreference("category_recovery");
			// The presence checks stop the preference from being added twice or removed when
			// absent. The field still holds it while it is removed, so it can be added back.
			if (category.findPreference("quick_backup_restore") == null) {
				category.addPreference(quickBackupRestorePref);
			}
			quickBackupRestorePref.setEnabled(true);
		} else {
			PreferenceCategory category = (PreferenceCategory) prefScreen.findPreference("category_recovery");
			if (category.findPreference("quick_backup_restore") != null) {
				category.removePreference(quickBackupRestorePref);
			}
		}
		currentRecoveryPref.setSummary(Html.fromHtml(recoverySummary));
	}

	private void showDeviceDialog() {
		// Reached after a fetch that failed or found no entries.
		if (deviceList.isEmpty()) {
			Toast.makeText(getActivity(), "Error loading device list.", Toast.LENGTH_LONG).show();
		} else {
			// Reset on each open, so OK without a pick leaves the input field as it was.
			selectedDeviceIndex = -1;
			AlertDialog deviceListDialog = new AlertDialog.Builder(getActivity(), AlertDialog.styleDefault)
					.setTitle(R.string.T0)
					.setIcon(R.drawable.t)
					.setSingleChoiceItems(deviceList, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							selectedDeviceIndex = which;
						}
					})
					.setNegativeButton(R.string.r, AlertDialog.dismissListener)
					.setPositiveButton(R.string.S0, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Copies the codename kept in subtext, not the display name.
							if (selectedDeviceIndex != -1) {
								String device = deviceList.get(selectedDeviceIndex).subtext;
								// Fill the chosen codename into the input dialog that opened this list
								deviceDialog.getInputField().setText(device);
							}
							dialog.dismiss();
						}
					})
					.create();
			// The button and icon are tinted only on API level 8 and later.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				deviceListDialog.getPositiveButton().setTextColor(getResources().getColor(R.color.b));
				deviceListDialog.getIconView().setColorFilter(getResources().getColor(R.color.b));
			}

			deviceListDialog.show();
		}
	}

	/**
	 * Gold users get a thank-you title and no click listener from this method. Any other plan
	 * shows "<plan name> Version" and opens the upgrade dialog on tap.
	 */
	public void updateUpgradePreference() {
		final PlanView.PlanType planType = PlanView.resolvePlan(getContext());
		if (planType == PlanView.PlanType.Gold) {
			upgradePref.setTitle("Thank You!");
			upgradePref.setSummary(Html.fromHtml("<font color=\"#ffd200\">GOLD Version</font>"));
		}
		else {
			upgradePref.setSummary(planType.name() + " Version");
			upgradePref.setOnPreferenceClickListener(this);
		}
	}

	@Override
	public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
		// Loads the preference XML first, since every findPreference call below depends on it.
		addPreferencesFromResource(R.xml.a);
		preferenceStore = new RecoverySettings(getContext());

		PreferenceScreen prefScreen = getPreferenceScreen();

		romDownloadPathPref = prefScreen.findPreference("rom_download_path");
		romDownloadPathPref.setOnPreferenceClickListener(this);
		// Falls back to RomUtils.downloadsDir when no path has been saved.
		romDownloadPathPref.setSummary(preferenceStore.getString("rom_download_path", RomUtils.downloadsDir));

		currentRecoveryPref = prefScreen.findPreference("current_recovery");
		currentRecoveryPref.setOnPreferenceClickListener(this);
		currentRecoveryPref = prefScreen.findPreference("current_recovery");
		currentRecoveryPref.setOnPreferenceClickListener(this);

		quickBackupRestorePref = (CheckBoxPreference) prefScreen.findPreference("quick_backup_restore");
		// The checkbox starts from whether the flag file exists, not from the stored preference.
		quickBackupRestorePref.setChecked(RomInstallerPreferencesFragment.quickBackupFlagFile.exists());

		filePickerExtensionsPref = prefScreen.findPreference("file_picker_extensions");
		filePickerExtensionsPref.setOnPreferenceClickListener(this);

		romListSortTypePref = prefScreen.findPreference("rom_list_sort_type");
		romListSortTypePref.setOnPreferenceClickListener(this);

		userdefinedBuildDevicePref = prefScreen.findPreference("userdefined_build_device");
		userdefinedBuildDevicePref.setOnPreferenceClickListener(this);

		String buildDevice = preferenceStore.getBuildProduct();
		String userdefinedBuildDevice = preferenceStore.getString("userdefined_build_device", null);

		// On first run the codename defaults to the build product and is saved, so later reads
		// find a value.
		if (userdefinedBuildDevice == null) {
			userdefinedBuildDevice = buildDevice;
			preferenceStore.putString("userdefined_build_device", userdefinedBuildDevice);
			userdefinedBuildDevicePref.setSummary(Html.fromHtml("<strong><font color=\"#0099cc\">" + userdefinedBuildDevice + "</font></strong>"));
		} else {
			userdefinedBuildDevicePref.setSummary(Html.fromHtml("<strong><font color=\"#0099cc\">" + userdefinedBuildDevice + "</font></strong>"));
		}

		rateOnGooglePlayPref = prefScreen.findPreference("rate_on_google_play");
		rateOnGooglePlayPref.setOnPreferenceClickListener(this);

		downloadZipPref = prefScreen.findPreference("download_zip");
		downloadZipPref.setOnPreferenceClickListener(this);

		romVersionPref = prefScreen.findPreference("rom_version");

		restoreTransactionsPref = prefScreen.findPreference("restore_transactions");
		restoreTransactionsPref.setOnPreferenceClickListener(this);

		upgradePref = prefScreen.findPreference("upgrade");
		updateUpgradePreference();

		changelogPref = prefScreen.findPreference("changelog");
		changelogPref.setOnPreferenceClickListener(this);

		// Shows the package versionName. If the package lookup fails, the summary keeps its XML
		// default.
		try {
			Context context = getContext();
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			String version = pInfo.versionName;
			changelogPref.setSummary(Html.fromHtml("<font color=\"#0099cc\">Version:</font> <strong>" + version + "</strong>"));
		} catch (PackageManager.NameNotFoundException ignored) {}

		romVersionPref.setSummary(Html.fromHtml("<font color=\"#d7d7d7\"><strong>" + RomInstallerPreferences.getVersionLabel() + "</strong></font>"));
		romVersionPref.setOnPreferenceClickListener(this);

        contactUsPref = prefScreen.findPreference("contact_us");
        contactUsPref.setOnPreferenceClickListener(this);

        helpAndFaqPref = prefScreen.findPreference("help_and_faq");
        helpAndFaqPref.setOnPreferenceClickListener(this);

        termsOfServicePref = prefScreen.findPreference("terms_of_service");
        termsOfServicePref.setOnPreferenceClickListener(this);

		privacyPolicyPref = prefScreen.findPreference("privacy_policy");
		privacyPolicyPref.setOnPreferenceClickListener(this);

		privacyCenterPref = prefScreen.findPreference("privacy_center");
		privacyCenterPref.setOnPreferenceClickListener(this);
		privacyCenterPref.setTitle(Ivory_Java.ConsentHelper.GetPrivacyCenterText());

		copyrightPref = prefScreen.findPreference("copyright");
		copyrightPref.setOnPreferenceClickListener(this);

		// Registered last and removed in onDestroy. It feeds onSharedPreferenceChanged for the
		// rest of the fragment's life.
		preferenceStore.getPrefs().registerOnSharedPreferenceChangeListener(this);
		// Runs after currentRecoveryPref and quickBackupRestorePref are assigned, because it uses
		// both.
		updateRecoverySummary();
	}

	@Override
	public void onDestroy() {
		preferenceStore.getPrefs().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	/**
	 * Matches the clicked preference by identity against the stored fields and always reports the
	 * click as handled.
	 */
	@Override
	public boolean onPreferenceClick(final @NonNull Preference preference) {
		if (preference == currentRecoveryPref) {
			preferenceStore.showRecoveryPicker(type -> onRecoveryTypeChanged(type), AlertDialog.styleDefault);
		} else if (preference == romListSortTypePref) {
			final String[] items = {"No Sort", "Sort By Name", "Sort By Date"};
			// Stored sort codes map to dialog rows as follows: -1 is row 0, 1 is row 1 and 4 is
			// row 2. Any other stored code leaves no row checked. The default, 1, selects "Sort By
			// Name".
			final int sortType = preferenceStore.getInt("rom_list_sort_type", 1);
			int checked;
			switch (sortType) {
				case 1: checked = 1; break;
				case 4: checked = 2; break;
				case -1: checked = 0; break;
				default: checked = -1; break;
			}
			new AlertDialog.Builder(getActivity(), AlertDialog.styleDefault)
					.setTitle(preference.getTitle().toString())
					.setItems(items, checked, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Converts the tapped row back to a stored code. For example, row 2 becomes 4.
					int checkedSortType = sortType;
					switch (which) {
					case 0: checkedSortType = -1; break;
					case 1: checkedSortType = 1; break;
					case 2: checkedSortType = 4; break;
					}

					AlertDialog alertDialog = (AlertDialog) dialog;
					Button positiveButton = alertDialog.getPositiveButton();
					// The new code is saved as soon as a row is tapped. OK is enabled only while
					// the choice differs from the original, and OK just dismisses the dialog.
					if (checkedSortType != sortType) {
						positiveButton.setEnabled(true);
						positiveButton.setTextColor(getResources().getColor(R.color.c));
						preferenceStore.putInt("rom_list_sort_type", checkedSortType);
					} else {
						positiveButton.setEnabled(false);
						positiveButton.setTextColor(getResources().getColor(R.color.a));
					}
				}
			}).setPositiveButtonEnabled(false)
			.setPositiveButton(R.string.B, AlertDialog.dismissListener)
			.setNegativeButton(R.string.r, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancel writes the original code back, undoing any save made by tapping a
					// row.
					preferenceStore.putInt("rom_list_sort_type", sortType);
					dialog.dismiss();
				}
			}).show().getPositiveButton().setTextColor(getResources().getColor(R.color.a));
		} else if (preference == filePickerExtensionsPref) {
			// Uses the same saved-on-tap, restored-on-cancel pattern as the sort dialog. The
			// stored strings "", "zip", "zip;7z" and "zip;;7z" match rows 0 to 3, and any other
			// value leaves no row checked.
			String extensions = preferenceStore.getString("file_picker_extensions", "zip");
			int checked;
			if (extensions.equals("")) {
				checked = 0;
			} else if (extensions.equals("zip")) {
				checked = 1;
			} else if (extensions.equals("zip;7z")) {
				checked = 2;
			} else if (extensions.equals("zip;;7z")) {
				checked = 3;
			} else {
				checked = -1;
			}
			// Kept so that cancel can restore it and each tap can be compared with it.
			final String oldExt = extensions;
			String[] items = {"All Extensions", "zip", "zip, 7z", "zip, 7z & no extension"};
			new AlertDialog.Builder(getActivity(), AlertDialog.styleDefault)
				.setIcon(R.drawable.z)
				.setIconColor(getResources().getColor(R.color.c))
				.setTitle(filePickerExtensionsPref.getTitle().toString())
				.setSubtitle(filePickerExtensionsPref.getSummary().toString())
				.setItems(items, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final String ext = which == 0 ? "" : which == 1 ? "zip" : which == 2 ? "zip;7z" : "zip;;7z";

						AlertDialog alertDialog = (AlertDialog) dialog;
						Button positiveButton = alertDialog.getPositiveButton();
						if (!ext.equals(oldExt)) {
							positiveButton.setEnabled(true);
							positiveButton.setTextColor(getResources().getColor(R.color.c));
							preferenceStore.putString("file_picker_extensions", ext);
						} else {
							positiveButton.setEnabled(false);
							positiveButton.setTextColor(getResources().getColor(R.color.a));
						}
					}
				}).setPositiveButtonEnabled(false)
				.setPositiveButton(R.string.B, AlertDialog.dismissListener)
				.setNegativeButton(R.string.r, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						preferenceStore.putString("file_picker_extensions", oldExt);
						dialog.dismiss();
					}
				}).show().getPositiveButton().setTextColor(getResources().getColor(R.color.a));
		} else if (preference == upgradePref) {
			if (getActivity() instanceof BillingActivity ) {
				PlanView.showUpgradeDialog((BillingActivity) getActivity());
			}
		} else if (preference == userdefinedBuildDevicePref) {
			// The stored ro.product.device value, or Build.DEVICE when none is stored, is passed
			// to setInput as its second argument.
			String device = preferenceStore.getString("ro.product.device", Build.DEVICE);
			String userdefinedBuildDevice = preferenceStore.getString("userdefined_build_device", null);

			List<AlertDialog.ListItem> list = new ArrayList<AlertDialog.ListItem>();
			// The single list row opens the fetched device list, whose OK button fills this
			// dialog's input field.
			AlertDialog.ListItem druid = new AlertDialog.ListItem(getString(R.string.T0));
			druid.primaryTypeface = FontHelper.getRobotoThin(getContext().getAssets());
			druid.primaryTextColor = druid.secondaryTextColor = getResources().getColor(R.color.b);
			druid.icon = getResources().getDrawable(R.drawable.t);
			list.add(druid);
			deviceDialog = new AlertDialog.Builder(getActivity(), AlertDialog.styleDefault)
				.setTitle(R.string.J0)
				.setMessage(R.string.K)
				.setIcon(R.drawable.x)
				.setIconColor(getResources().getColor(R.color.c))
				.setInput(userdefinedBuildDevice, device, null)
				.setItems(list, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						fetchDeviceList();
					}
				}).setNegativeButton(R.string.r, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(R.string.B, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The codename is lowercased with the US locale before saving, so
						// "Hammerhead" is stored as "hammerhead".
						String newDeviceName = ((AlertDialog) dialog).getInputField().getText().toString().toLowerCase(Locale.US);
						preferenceStore.putString("userdefined_build_device", newDeviceName);
						userdefinedBuildDevicePref.setSummary(Html.fromHtml("<strong><font color=\"#0099cc\">" + newDeviceName + "</font><strong>"));
						dialog.dismiss();
					}
				}).create();
			deviceDialog.getInputField().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			deviceDialog.show();
		} else if (preference == romDownloadPathPref) {
			FileBrowser.showFilePickerWithCallback(getActivity(), ExternalStorage.getRootDir(), new FileBrowser.OnFileSelectedListener() {
				@Override
				public void onFileSelected(final FileBrowser fileBrowser, File file) {
					// Adds a trailing separator, so choosing /sdcard/ROMs saves "/sdcard/ROMs/".
					String path = file.getAbsolutePath()+File.separator;
					preferenceStore.putString("rom_download_path", path);
					// Updates the static field too, so other code that reads RomUtils.downloadsDir
					// sees the new folder without rereading the store.
					RomUtils.downloadsDir = path;
					romDownloadPathPref.setSummary(path);
				}
			});
		} else if (preference == rateOnGooglePlayPref) {
			ImageLoader.rateOnGooglePlay(getActivity());
		} else if (preference == downloadZipPref) {
			new AlertDialog.Builder(getActivity(), AlertDialog.styleDefault)
			.setIcon(R.drawable.w)
			.setIconColor(getResources().getColor(R.color.c))
			.setTitle(R.string.W)
			.setInput("http://", "http://", null)
			.setNegativeButton(R.string.r, AlertDialog.dismissListener)
			.setPositiveButton(R.string.U, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String url = ((AlertDialog) dialog).getInputField().getText().toString();
					String filePath = RomUtils.toDownloadPath(url);
					// Takes the text after the last slash, so "a/b/rom.zip" gives "rom.zip". Text
					// with no slash is used whole, because lastIndexOf returns -1.
					String fileName = url.substring(url.lastIndexOf("/")+1);
					// The launcher receives parallel one-element arrays for the URL, target path
					// and file name.
					new InstallLauncher(getActivity(), new String[] { url }, new String[] { filePath }, new String[] { fileName }).startDownload();
					dialog.dismiss();
				}
			}).show();
		} else if (preference == romVersionPref) {
			// Tries the device info settings action first. If that fails, it names the Settings
			// activity directly. If neither can be found, the click does nothing.
			try {
				Intent deviceInfoIntent = new Intent(android.provider.Settings.ACTION_DEVICE_INFO_SETTINGS);
				startFragmentActivity(this, deviceInfoIntent);
			} catch (ActivityNotFoundException e1) {
				try {
					Intent maybeSettingsIntent = new Intent();
					maybeSettingsIntent.setClassName("com.android.settings", "com.android.settings.Settings$DeviceInfoSettingsActivity");
					startFragmentActivity(this, maybeSettingsIntent);
				} catch (ActivityNotFoundException e2) {
				}
			}
		} else if (preference == changelogPref) {
			RomUtils.showChangelog(getActivity());
		} else if (preference == restoreTransactionsPref) {
			if (getActivity() instanceof BillingActivity) {
				((BillingActivity) getActivity()).restoreTransactions();
			}
		} else if (preference == contactUsPref) {
			// Support items are included only when the host is a BillingActivity. Otherwise null
			// is passed.
			List<String> contextInfo = (getActivity() instanceof BillingActivity) ? ((BillingActivity) getActivity()).getSupportItems() : null;
			SupportEmailSender.MM_SupportMetadata data = new SupportEmailSender.MM_SupportMetadata(
					"ROM Installer",
					contextInfo, null, Ivory_Java.Instance.UserProfile.GetUserId());
			SupportEmailSender.sendSupportEmail(getContext(), "support@publisher.example", data);
		} else if (preference == helpAndFaqPref) {
			ImageLoader.openUrl(getActivity(), "https://help.publisher.example/hc/en-us");
		} else if (preference == termsOfServicePref) {
			ImageLoader.openUrl(getActivity(), "https://publisher.example/terms-of-service/");
		}
		else if (preference == privacyPolicyPref) {
			Ivory_Java.ConsentHelper.ShowPrivacyPolicyWebView();
		}
		else if (preference == privacyCenterPref) {
			Intent intent = new Intent(getActivity(), PrivacyCenterActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startFragmentActivity(this, intent);
		} else if (preference == copyrightPref) {
			ImageLoader.openUrl(getActivity(), "https://publisher.example/");
		}
		return true;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPref, String key) {
		// Keeps the flag file in step with the checkbox: it is created when the box is checked and
		// deleted when it is cleared. A failed create is ignored, so the file can be missing while
		// the box is checked.
		if (key.equals("quick_backup_restore")) {
			if (sharedPref.getBoolean(key, false)) {
				try {
					quickBackupFlagFile.createNewFile();
				} catch (IOException ignored) {}
			} else {
				quickBackupFlagFile.delete();
			}
		} else if (key.equals("userdefined_build_device") || key.equals("userdefined_build_device_enabled")) {
			// Refreshes the summary whenever the codename or its enabled key changes, including
			// saves made by the input dialog.
			String userdefinedBuildDevice = preferenceStore.getString("userdefined_build_device", null);
			userdefinedBuildDevicePref.setSummary(Html.fromHtml("<strong><font color=\"#0099cc\">" + userdefinedBuildDevice.toLowerCase() + "</font><strong>"));
		}
	}

	/**
	 * Does nothing for a null intent. ActivityNotFoundException from startActivity reaches the
	 * caller, and the device info branch relies on that to try its fallback.
	 */
	public static void startFragmentActivity(Fragment fragment, Intent i) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V");
		if (i == null)
			return;
		fragment.startActivity(i);
	}
}
