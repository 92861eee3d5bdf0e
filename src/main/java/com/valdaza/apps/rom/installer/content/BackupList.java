/*
 * Builds a screen listing ROM backups and image backups, and runs their actions. reloadBackups
 * scans storage on a worker thread, builds a new list of String headers, BackupEntry rows and
 * RomBackup rows, and swaps it into items through mainHandler. BackupAdapter draws that list.
 * onItemClick sends each row to a menu by its type. Menu actions restore through recovery scripts,
 * rename or delete (retrying through a root shell), or copy boot and recovery partitions with dd.
 * Long work runs on new threads that post their results back through mainHandler, where they close
 * progress dialogs and refresh the list.
 */
package com.valdaza.apps.rom.installer.content;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.valdaza.apps.rom.installer.activities.RomInstallerActivity;
import com.valdaza.apps.rom.installer.activities.RomInstallerPreferences;
import com.valdaza.apps.rom.installer.ads.NetworkUtils;
import com.valdaza.apps.rom.installer.launch.RecoveryManager;
import com.valdaza.apps.rom.installer.nandroid.NandroidActivity;
import com.valdaza.apps.rom.installer.nandroid.TarListParser;
import com.valdaza.apps.rom.installer.recovery.RecoveryScripts;
import com.valdaza.apps.rom.installer.recovery.twrp.TwrpScriptBuilder;
import com.valdaza.apps.rom.installer.upgrade.PlanView;
import com.valdaza.apps.rom.installer.util.FileUris;
import com.valdaza.apps.rom.installer.util.PartitionFinder;
import com.valdaza.apps.rom.installer.util.RecoverySettings;
import com.valdaza.apps.rom.installer.util.RomUtils;
import com.valdaza.apps.root.file.FileInfo;
import com.valdaza.apps.root.file.FileLister;
import com.valdaza.apps.views.BaseLayoutView;
import com.jrummyapps.rominstaller.R;

import app.root.aidl.ScriptBuilder;
import app.dialog.AlertDialog;
import shell.DevicePaths;
import shell.ExternalStorage;
import shell.Remounter;
import shell.BinaryPaths;
import app.root.core.report.ShellException;
import shell.exec.Shell;
import file.util.FileUtils;
import file.util.StoragePaths;
import app.ui.font.FontHelper;
import app.prefs.SharedPrefs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackupList extends BaseLayoutView 
implements AdapterView.OnItemClickListener
{

	private static final String logTag = BackupList.class.getName();
	
	/**
	 * Image backups are written to rom_installer/<partition>/ by backupPartition. reloadBackups
	 * lists only the "recovery" and "boot" folders below it, so images made with those partition
	 * names show up in the list.
	 */
	private static final File romInstallerDir = new File(StoragePaths.primaryStoragePath, "rom_installer");
	private static final File recoveryDir = new File(romInstallerDir, "recovery");
	private static final File bootDir = new File(romInstallerDir, "boot");
	/**
	 * Used by both showInfo and the adapter rows: the full month name, day and year, then 12-hour
	 * time with an AM/PM marker.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMMMMMM dd, yyyy hh:mm:ss a");
	
    /**
     * Order here is the order of the rows in showBackupMenu. The click handler maps the clicked
     * index back through this array to a string id, so rows and actions stay matched when entries
     * are reordered.
     */
    private static final int[][] romMenuItems = {
    	{ R.string.restore, R.drawable.ic_restore },
    	{ R.string.rename, R.drawable.ic_rename },
    	{ R.string.delete,  R.drawable.ic_delete },
    	{ R.string.advanced_restore,  R.drawable.ic_settings },
    	{ R.string.info, R.drawable.ic_info },
    	{ R.string.browse_backup,  R.drawable.ic_details }
    };
    
    /**
     * Unlike romMenuItems, showImageActions matches clicks by the row's displayed text, not by its
     * index.
     */
    private static final int[][] listMenuItems = {
    	{ R.string.restore, R.drawable.ic_flash },
    	{ R.string.rename, R.drawable.ic_rename },
    	{ R.string.delete,  R.drawable.ic_delete },
    	{ R.string.share, R.drawable.ic_share },
    	{ R.string.info, R.drawable.ic_details }
    };
    
	/**
	 * These are null until the first reload. reloadBackups fills them again when they are null or
	 * when it is forced, and otherwise reuses them.
	 */
	private List<FileInfo> twrpBackups;
	private List<FileInfo> cwmBackups;

	/**
	 * Holds String section headers, BackupEntry rows and RomBackup rows in display order. The
	 * adapter reads it directly. reloadBackups only replaces its contents inside a runnable posted
	 * to mainHandler, and the delete action removes from it inside a dialog click.
	 */
	public final ArrayList<Object> items = new ArrayList<Object>();
	/**
	 * Static, so every openNandroidBackup call shares it. The Cancel button sets it, and each
	 * worker thread resets it to false when it starts.
	 */
	private static boolean cancelled = false;
	
	private BackupAdapter adapter;
	private ListView listView;
	
	/**
	 * Uses a new RelativeLayout as the root group.
	 */
	public BackupList(Context context) {
		this(context, new RelativeLayout(context));
	}

	public BackupList(Context context, ViewGroup group) {
		super(context, group);
		setupLayout();
	}

	// escapes the characters that keep a special meaning inside double quotes in a shell
	private static String escapeShellArg(String arg) {
		if (arg == null) {
			return null;
		}
		// Puts a backslash before each backslash, double quote, dollar sign and backtick. For
		// example, my "rom" becomes my \"rom\", which stays one argument inside the double quotes
		// used by the callers.
		return arg.replaceAll("([\\\\\"$`])", "\\\\$1");
	}
	
	/**
	 * Builds an HTML summary with bold labels and <br> breaks (name, path, size, date, permissions
	 * and, for folders, each child's name) and shows it in a dialog that has only a Close button.
	 */
	private void showInfo(FileInfo fileInfo, Drawable icon) {
		
		StringBuilder htmlMessage = new StringBuilder();
		
		htmlMessage.append("<b>Filename:</b> ").append(fileInfo.name).append("<br><br>");
		htmlMessage.append("<b>Path:</b> ");
		// The canonical path resolves symlinks. If that lookup throws, the raw stored path is
		// shown instead.
		try {
			htmlMessage.append(fileInfo.getCanonicalPath());
		} catch (IOException e) {
			htmlMessage.append(fileInfo.path);
		}
		htmlMessage.append("<br><br>");
		htmlMessage.append("<b>Size:</b> ").append(Formatter.formatFileSize(getContext(), fileInfo.size)).append("<br><br>");
		String date = fileInfo.formatDate(dateFormat);
		// A zero or missing timestamp formats into the year 1970, so such dates are left out. The
		// spaces around the year match its spot between the ", " and the time in this format.
		if (!date.contains(" 1970 ")) {
			htmlMessage.append("<b>Date:</b> ").append(date).append("<br><br>");
		}
		htmlMessage.append("<b>Permissions:</b> ").append(fileInfo.permissions).append("<br><br>");
		if (fileInfo.isDirectory) {
			htmlMessage.append("<b>Contents:</b> ");
			FileInfo[] files = fileInfo.listChildren();
			for (FileInfo file:files) {
				htmlMessage.append("<br>   - " + file.name);
			}
		}

		htmlMessage.append("").append("<br><br>");

		AssetManager assets = getAssets();
		Typeface robotoReg = FontHelper.getRobotoRegular(assets);
		Typeface robotoLight = FontHelper.getRobotoRegular(assets);
		
		AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.styleDefault)
		.setTitle(fileInfo.name)
		.setTitleTypeface(robotoReg)
		.setMessageTypeface(robotoLight)
		.setSubtitle(fileInfo.path)
		.setIcon(icon)
		.setMessage("")
		.setPositiveButton(R.string.close, AlertDialog.dismissListener)
		.create();
		
		// The message text is replaced with the rendered HTML after create(), so the bold labels
		// and line breaks show up.
		dialog.getMessageView().setText(Html.fromHtml(htmlMessage.toString()));
		dialog.getMessageView().setTypeface(robotoLight);
		// ARGB value: white with alpha 0x50 (80 of 255, about 31% opaque), so the subtitle path
		// appears dimmed.
		dialog.getSubtitleView().setTextColor(0x50FFFFFF);
		dialog.getPositiveButton().setTypeface(robotoReg, Typeface.BOLD);
		dialog.show();
		
	}
	
	/**
	 * flashBackup passes the recovery the backup needs: 1 names the clockworkmod string and 2 the
	 * twrp string. Any other value leaves the name empty in the message.
	 */
	private void showMissingRecoveryDialog(int type) {
		String name = "";
		
		switch (type) {
		case 1: name = context.getString(R.string.clockworkmod_recovery); break;
		case 2: name = context.getString(R.string.twrp_recovery); break;
		}
		
		new AlertDialog.Builder(context, AlertDialog.styleDefault)
		.setCancelable(true)
		.setIconRes(R.drawable.ic_settings)
		.setTitleRes(R.string.recovery_required)
		.setMessage(context.getString(R.string.recovery_required_message, name))
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.show();
	}
	
	/**
	 * Shows a cancellable progress dialog and reads the archive's entry list on a worker thread
	 * into NandroidActivity.pendingFiles. It then opens NandroidActivity with the archive path,
	 * unless the user cancelled. The Handler is created on the calling thread, so the caller must
	 * be on a thread with a Looper (such as the UI thread), or new Handler() throws.
	 */
	public static void openNandroidBackup(final  Context context, final File f) {
		final Handler handler = new Handler();
		final AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.styleDefault)
		.setTitleRes(R.string.please_wait)
		.setProgressText("Reading " + f.getName())
		.setIndeterminateProgress("This may take awhile...")
		.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int which) {
				di.dismiss();
				cancelled = true;
			}
		})
		.show();

		new Thread() {
			@Override
			public void run() {
				// Gives this worker thread a Looper, so code it calls that creates a Handler on
				// the current thread does not throw.
				Looper.prepare();
				cancelled = false;
				// The listing is stored before the launch runnable is posted, so the activity
				// finds it ready. It is stored even when the user later turns out to have
				// cancelled.
				NandroidActivity.pendingFiles = TarListParser.listArchive(f);
				handler.post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						// Cancel does not stop the parse. It is only checked here, after the
						// listing finishes, to skip opening the activity.
						if (cancelled) { return; }
						Intent intent = new Intent(context, NandroidActivity.class);
						intent.putExtra("com.valdaza.apps.rom.manager.nandroid.EXTRA_TARBALL", f.getAbsolutePath());
						context.startActivity(intent);
					}
				});
			}
		}.start();
	}
	
	/**
	 * Offers the five partitions, all checked at first. The index order of selected matches
	 * partitions and the unpacking below. flashBackup takes the flags as system, data, cache,
	 * boot, sd-ext.
	 */
	private void showPartitionChooser(final RomBackup romBackup) {

		final boolean[] selected = {true, true, true, true, true};

		final String[] partitions = {"system", "data", "cache", "boot", "sd-ext"};
		
		new AlertDialog.Builder(context, AlertDialog.styleDefault)
        .setCancelable(true)
        .setIconRes(R.drawable.ic_settings)
        .setTitleRes(R.string.advanced_restore)
        .setItems(partitions, selected, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                selected[which] = isChecked;
            }
        })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
        .setPositiveButton(R.string.restore, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                boolean systemFlag = selected[0];
                boolean dataFlag = selected[1];
                boolean cacheFlag = selected[2];
                boolean bootFlag = selected[3];
                boolean sdExtFlag = selected[4];
                flashBackup(romBackup, systemFlag, dataFlag, cacheFlag, bootFlag, sdExtFlag);
            }
        })
        .show();
	}
	
	/**
	 * Copies a raw partition with dd into rom_installer/<partition>/<backupName> under primary
	 * storage. For example, partition "boot" with name "my_kernel.img" produces
	 * .../rom_installer/boot/my_kernel.img, which the next forced reload lists under boot images.
	 */
	private void backupPartition(final String partition, final String backupName) {
		
		final AlertDialog dialog = 
				new AlertDialog.Builder(getContext(), AlertDialog.styleDefault)
		.setProgressText(R.string.please_wait)
		.show();
		
		new Thread() {
			@Override
			public void run() {

				Looper.prepare();
				
				boolean success = false;
				
				String cmd = null;
				
				// This local has the same value as the static field of the same name.
				File romInstallerDir = new File(StoragePaths.primaryStoragePath, "rom_installer");
				File partitionDir = new File(romInstallerDir, partition);
				File partitionFile = new File(partitionDir, backupName);
				
				Shell.Result result = null;
				
				FileInfo partitionInfo;
				try {
					partitionInfo = PartitionFinder.findPartition(getContext(), partition);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					partitionInfo = null;
				} catch (ShellException e) {
					e.printStackTrace();
					partitionInfo = null;
				}
				
				// When the partition can't be found, an empty Result lets the failure branch below
				// log its fields, and success stays false.
				if (partitionInfo == null) {
					result = new Shell.Result();
					try {
						Thread.sleep(200);
					} catch (Exception e) { }
				} else {
					
					// For a symlinked partition entry, dd reads the link target instead of the
					// link itself.
					String targetLink = partitionInfo.isSymlink? partitionInfo.linkTarget : partitionInfo.path;
					// Records the device's current mode so it can be put back after the temporary
					// chmod 0644 below. If reading it throws, the mode stays null and is not
					// restored.
					String chmodMode = null;
					try {
						chmodMode = partitionInfo.getPermissions();
					} catch (RuntimeException e) { }
					Remounter.remountPath(targetLink, "rw");
					
					cmd = String.format("dd if=\"%s\" of=\"%s\"", targetLink,
							escapeShellArg(RomUtils.replaceSdcardPath(partitionFile.getAbsolutePath())));
					
					// The folder is created before dd runs, because dd does not create parent
					// directories.
					partitionDir.mkdirs();
					ExternalStorage.run("chmod 0644 \"" + targetLink + "\"");
					
					result = ExternalStorage.run(cmd);

					if (chmodMode != null) {
						ExternalStorage.run("chmod " + chmodMode +" \"" + targetLink + "\"");
					}

					success = result.isSuccess();
				}
				
				final boolean succeeded = success;
				final Shell.Result _result = result;
				final String _cmd = cmd;
				
				// On success the list is reloaded with force so the new image appears. On failure
				// the command, stdout, stderr and exit code are logged for diagnosis.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						if (succeeded) {
							AppMsg.makeText(BackupList.this.getActivity(), "BACKUP COMPLETE", AppMsg.STYLE_CONFIRM).show();
							reloadBackups(true);
						}
						else {
							AppMsg.makeText(BackupList.this.getActivity(), "BACKUP FAILED", AppMsg.STYLE_ALERT).show();
							Log.i(logTag, "Backup failed: " + _cmd
									+ " \nstdout: " + _result.stdout
									+ "\nstderr: " + _result.stderr
									+ "\nexitcode: " + _result.exitCode);
						}
					}
				});
			}
		}.start();
	}
	
	/**
	 * Asks for confirmation, then deletes the backup folder. It first tries a plain recursive
	 * delete. If that fails, it remounts the containing mount read-write when it is read-only,
	 * runs rm -rf through ExternalStorage.run, and retries with the busybox binary prefixed. It
	 * then puts the mount option back.
	 */
	private void showDeleteDialog(final RomBackup romBackup) {
		
		AssetManager assets = getAssets();
		Typeface robotoReg = FontHelper.getRobotoRegular(assets);
		Typeface robotoLight = FontHelper.getRobotoRegular(assets);
		
		AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.styleDefault)
		.setTitle(romBackup.getName())
		.setTitleTypeface(robotoReg)
		.setMessageTypeface(robotoLight)
		.setSubtitle(romBackup.file.path)
		.setIconRes(romBackup.getIconRes())
		.setMessage(getFormattedString(R.string.delete_backup_message, romBackup.getName()))
		.setNegativeButton(R.string.no, AlertDialog.dismissListener)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int which) {
				
				// see if we can delete it without root
				boolean deleted = FileUtils.deleteRecursively(romBackup.file.file);

				if (!deleted) {
					Log.i(logTag, "Failed deleting " + romBackup.file.path);
					Remounter.MountEntry entry = Remounter.findMount(romBackup.file.file);
					String previousOption = entry.getFirstOption();
					boolean readonly = entry.getFirstOption().equals("ro");
					if (readonly)
						Remounter.remount(entry, "rw");
					String cmd = "rm -rf \"" + escapeShellArg(romBackup.file.file.getAbsolutePath()) + "\"";
					Shell.Result result = ExternalStorage.run(cmd);
					if (!result.isSuccess()) {
						// Prefixes the busybox binary path to the same command, e.g. rm -rf "/x"
						// becomes <busybox path> rm -rf "/x".
						cmd = BinaryPaths.pathOf("busybox") + " " + cmd;
						result = ExternalStorage.run(cmd);
					}
					if (readonly)
						Remounter.remount(entry, previousOption);
					deleted = result.isSuccess();
					Log.i(logTag, "Delete with root: " + deleted);
				}
				
				di.dismiss();
				if (deleted) {
					// RomBackup does not override equals, so this removes this exact instance. The
					// list is updated without a rescan.
					items.remove(romBackup);
					adapter.notifyDataSetChanged();
				} else {
					AppMsg.makeText(BackupList.this.getActivity(), getStringById(R.string.operation_failed), AppMsg.STYLE_ALERT).show();
				}
			}
		})
		.create();

		dialog.getSubtitleView().setTextColor(0x50FFFFFF);
		dialog.getPositiveButton().setTypeface(robotoReg, Typeface.BOLD);
		dialog.show();
		
	}

	/**
	 * On a worker thread, lists the backup folder and picks the first valid tar.gz for each of
	 * system, data and cache. It then offers those in a chooser, and the chosen archive is opened
	 * with openNandroidBackup. An empty folder or no matching archive shows an alert instead.
	 */
	private void scanAndRestore(final RomBackup romBackup) {
		
		final AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.styleDefault)
		.setTitleRes(R.string.please_wait)
		.setProgressText("Scanning backup files...")
		.setIndeterminateProgress(romBackup.getName())
		.show();
		
		new Thread() {
			@Override
			public void run() {
				
				Looper.prepare();
				
				FileInfo[] files = romBackup.file.listChildren();
				
				if (files == null || files.length == 0) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							AppMsg.makeText(BackupList.this.getActivity(), "ERROR READING BACKUP", AppMsg.STYLE_ALERT).show();
						}
					});
					return;
				}
				
				final List<AlertDialog.ListItem> list = new ArrayList<AlertDialog.ListItem>();
				
				// Each lookup returns the first match in listing order, so only one archive per
				// partition is offered.
				FileInfo systemFile = findPartitionBackup(files, "system");
				FileInfo dataFile = findPartitionBackup(files, "data");
				FileInfo cacheFile = findPartitionBackup(files, "cache");
				
				Drawable icon = null;
				
				if (systemFile != null)
					list.add(new AlertDialog.ListItem(icon, "SYSTEM", systemFile.name).setTag(systemFile));

				if (dataFile != null)
					list.add(new AlertDialog.ListItem(icon, "DATA", dataFile.name).setTag(dataFile));

				if (cacheFile != null)
					list.add(new AlertDialog.ListItem(icon, "CACHE", cacheFile.name).setTag(cacheFile));

				if (list.isEmpty()) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							AppMsg.makeText(BackupList.this.getActivity(), "INVALID BACKUP TYPE", AppMsg.STYLE_ALERT).show();
						}
					});
					return;
				}
				
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						new AlertDialog.Builder(BackupList.this.context, AlertDialog.styleDefault)
						.setIconRes(romBackup.getIconRes())
						.setTitleRes(R.string.select_backup_image)
						.setSubtitle(romBackup.getName())
						.setItems(list, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int i) {
								dialog.dismiss();
								FileInfo fileInfo = (FileInfo) list.get(i).tag;
								// This click runs on the UI thread, so the Handler created inside
								// openNandroidBackup is bound to the UI thread's Looper.
								openNandroidBackup(BackupList.this.getActivity(), fileInfo.getFile());
							}
						})
						.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.show();
					}
				});
				
			}
		}.start();
		
	}
	
	/**
	 * Lists everything under clockworkmod/backup, recursively, below up to three roots. The roots
	 * are the EMULATED_STORAGE_SOURCE variable, the first entry of SECONDARY_STORAGE and the
	 * external storage path. Roots that resolve to the same folder contribute the same entries
	 * more than once, because nothing here removes duplicates.
	 */
	public static List<FileInfo> listClockworkBackupDirs() {
		List<FileInfo> backups = new ArrayList<FileInfo>();
		String emulatedStorage = System.getenv("EMULATED_STORAGE_SOURCE");
		String secondaryStorage = System.getenv("SECONDARY_STORAGE");
		String externalStorage = ExternalStorage.getExternalStoragePath();
		
		if (!TextUtils.isEmpty(emulatedStorage)) {
			File f = new File(emulatedStorage, "/clockworkmod/backup");
			FileLister fileLister = new FileLister()
			.directory(f.getAbsolutePath())
			.recursive(true);
			List<FileInfo> found = fileLister.list();
			if (found != null) backups.addAll(found);
		}
		
		if (!TextUtils.isEmpty(secondaryStorage)) {
			// SECONDARY_STORAGE is a colon-separated list, and only its first entry is scanned.
			// For example, "/storage/sdcard1:/storage/usbdisk" scans only /storage/sdcard1.
			String[] paths = secondaryStorage.split(":");
			String path = paths[0];
			File f = new File(path, "/clockworkmod/backup");
			FileLister fileLister = new FileLister()
			.directory(f.getAbsolutePath())
			.recursive(true);
			List<FileInfo> found = fileLister.list();
			if (found != null) backups.addAll(found);
		}

		// Here list() is not checked for null. A null result makes addAll throw, and the empty
		// catch turns that into no entries from this root.
		try {
			File f = new File(externalStorage, "/clockworkmod/backup");
			FileLister fileLister = new FileLister()
			.directory(f.getAbsolutePath())
			.recursive(true);
			backups.addAll(fileLister.list());
		} catch (Exception e) { }
		
		return backups;
	}

	/**
	 * Collects every entry under TWRP/BACKUPS, recursively, from the same three roots as the
	 * clockworkmod scan. It then returns the directories found directly inside each collected
	 * entry.
	 */
	public static List<FileInfo> listTwrpBackupDirs() {
		List<FileInfo> twrpRootFolders = new ArrayList<FileInfo>();
		String emulatedStorage = System.getenv("EMULATED_STORAGE_SOURCE");
		String secondaryStorage = System.getenv("SECONDARY_STORAGE");
		String externalStorage = ExternalStorage.getExternalStoragePath();
		
		if (!TextUtils.isEmpty(emulatedStorage)) {
			File f = new File(emulatedStorage, "/TWRP/BACKUPS");
			FileLister fileLister = new FileLister()
			.directory(f.getAbsolutePath())
			.recursive(true);
			List<FileInfo> found = fileLister.list();
			if (found != null) twrpRootFolders.addAll(found);
		}
		
		if (!TextUtils.isEmpty(secondaryStorage)) {
			String[] paths = secondaryStorage.split(":");
			String path = paths[0];
			File f = new File(path, "/TWRP/BACKUPS");
			FileLister fileLister = new FileLister()
			.directory(f.getAbsolutePath())
			.recursive(true);
			List<FileInfo> found = fileLister.list();
			if (found != null) twrpRootFolders.addAll(found);
		}

		try {
			File f = new File(externalStorage, "/TWRP/BACKUPS");
			FileLister fileLister = new FileLister()
			.directory(f.getAbsolutePath())
			.recursive(true);
			twrpRootFolders.addAll(fileLister.list());
		} catch (Exception e) { }
		
		List<FileInfo> twrpBackups = new ArrayList<FileInfo>();
		for (FileInfo root : twrpRootFolders) {
			FileLister fileLister = new FileLister()
			.directory(root.path);
			List<FileInfo> backups = fileLister.list();
			if (backups != null) {
				for (FileInfo backup : backups) {
					if (backup.isDirectory)
						twrpBackups.add(backup);
				}
			}
		}
		return twrpBackups;
	}
	
	/**
	 * Reads the first line of /proc/version and returns the pattern's first group. It returns
	 * "Unavailable" when the line does not match or reading throws an IOException.
	 */
	public static String getKernelVersion() {
        String kernelVersion = "Unavailable";
        try {
            // Group 1 is the third whitespace-separated token. For example, "Linux version
            // 3.4.0-perf-g123 (builder@host) (gcc version 4.7 (GCC) ) #1 SMP PREEMPT ..." gives
            // "3.4.0-perf-g123".
            Pattern FORMAT = Pattern.compile("\\w+\\s+\\w+\\s+([^\\s]+)\\s+\\(([^\\s@]+(?:@[^\\s.]+)?)[^)]*\\)\\s+\\((?:[^(]*\\([^)]*\\))?[^)]*\\)\\s+([^\\s]+)\\s+(?:PREEMPT\\s+)?(.+)");

            BufferedReader reader;
            String versionString = null;
            String versionLine;
            reader = new BufferedReader(new FileReader("/proc/version"), 256);
            try {
            	versionLine = reader.readLine();
            } finally {
            	reader.close();
            }
                
            Matcher matcher = FORMAT.matcher(versionLine);
            // The pattern has four capturing groups, so the count test holds whenever the line
            // matches.
            if (matcher.matches() && matcher.groupCount() >= 4) {
                versionString = (new StringBuilder(matcher.group(1)).toString());
            } else {
                versionString = "Unavailable";
            }
            kernelVersion = versionString;
        } catch (IOException exception) {
            kernelVersion = "Unavailable";
        }
        return kernelVersion;
    }
		
	/**
	 * Prefers the cached "latest_recovery_info" value, with "(unofficial)" removed from what is
	 * returned but not from what is stored. Otherwise it runs a case-insensitive grep for
	 * "starting" on the recovery's last_log as su. It joins the second and third whitespace tokens
	 * of the first matching line and caches the result. For example, "Starting Foo 1.2 on ..."
	 * gives "Foo 1.2".
	 */
	public static String getRecoveryVersion(Context context) {
		SharedPrefs settings = new RecoverySettings(context);
		String version = settings.getString("latest_recovery_info", null);
		if (version != null && version.contains("(unofficial)"))
			version = version.replace("(unofficial)", "");
		// This path blocks on a root shell, which is why reloadBackups calls it from its worker
		// thread.
		if (version == null) {
			String command = BinaryPaths.pathOf("busybox") + " grep -i starting " + DevicePaths.of("/cache/recovery/last_log");
			Shell.Result result = new Shell("su").execute(command);
			if (result.isSuccess()) {
				String string = result.stdout;
				if (string != null) {
					final String[] line = string.split("\n");
					final String[] split = line[0].split("\\s+");
					if (split.length >= 3) {
						version = split[1] + " " + split[2];
						settings.putString("latest_recovery_info", version);
					}
				}
			}
		}
		return version != null ? version : "Unknown Recovery Version";
	}
	
	/**
	 * Returns the first file whose name starts with the partition name, ignoring case, does not
	 * end in "md5", and passes the tar.gz check. For "system", system.ext4.tar.gz matches and
	 * system.ext4.tar.gz.md5 is skipped. The prefix test also lets "data" match names such as
	 * datadata.tar.gz that begin with it. Returns null when nothing matches.
	 */
	private FileInfo findPartitionBackup(FileInfo[] files, String partition) {
		for (FileInfo f : files) {
			if (!f.name.toLowerCase().startsWith(partition.toLowerCase()) || f.name.endsWith("md5") || !FileUtils.isValidTarGz(f.file)) {
				continue;
			}
			return f;
		}
		return null;
	}
	
	private void setupLayout() {

		((RelativeLayout) getRootView()).setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		RelativeLayout.LayoutParams listParams;
		
		// With ads enabled, the list wraps its content and is laid out above the ad_container id.
		// Otherwise it fills the parent and any ad_view is hidden.
		if (NetworkUtils.isAdsEnabled()) {

			// main list
			listParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			listParams.addRule(RelativeLayout.ABOVE, R.id.ad_container);
			listParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					getResources().getDimensionPixelSize(R.dimen.ad_height));
			params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			
			View view = new View(getContext());
			rootView.addView(view, params1);
		}
		
		else {
			listParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			View view = findViewById(R.id.ad_view);
			if (view != null) {
				view.setVisibility(View.GONE);
			}
		}
		
		// main list
		listView = new ListView(getContext());
		listView.setId(android.R.id.list);
		adapter = new BackupAdapter();
		
		// Everything added to the root before this point, including the spacer view above, is
		// removed. The list ends up as the root's only child.
		rootView.removeAllViews();
		rootView.addView(listView, listParams);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

	}
	
	/**
	 * Returns the directories directly inside each entry found by listClockworkBackupDirs. Entries
	 * whose listing is null are skipped.
	 */
	public static List<FileInfo> listClockworkBackups() {
		List<FileInfo> clockworkBackups = new ArrayList<FileInfo>();
		List<FileInfo> clockworkBackupRootFolders = listClockworkBackupDirs();
		for (FileInfo root : clockworkBackupRootFolders) {
			FileLister fileLister = new FileLister()
			.directory(root.path);
			List<FileInfo> backups = fileLister.list();
			if (backups != null) {
				for (FileInfo backup : backups) {
					if (backup.isDirectory)
						clockworkBackups.add(backup);
				}
			}
		}
		return clockworkBackups;
	}
	
	/**
	 * Goes one level deeper than listTwrpBackupDirs: returns the directories directly inside each
	 * directory it returned.
	 */
	public static List<FileInfo> listTwrpBackups() {
		List<FileInfo> twrpBackups = new ArrayList<FileInfo>();
		List<FileInfo> twrpRootFolders = listTwrpBackupDirs();
		for (FileInfo root : twrpRootFolders) {
			FileLister fileLister = new FileLister()
			.directory(root.path);
			List<FileInfo> backups = fileLister.list();
			if (backups != null) {
				for (FileInfo backup : backups) {
					if (backup.isDirectory)
						twrpBackups.add(backup);
				}
			}
		}
		return twrpBackups;
	}

	/**
	 * Shows an input prefilled with the current folder name and renames the folder within the same
	 * parent. If File.renameTo fails, it remounts the containing mount read-write, runs busybox mv
	 * -f, then remounts with the previous first option. On success the row gets a fresh FileInfo
	 * for the new path, so its name and path update.
	 */
	private void renameBackup(final RomBackup romBackup) {
		AssetManager assets = getAssets();
		Typeface robotoReg = FontHelper.getRobotoRegular(assets);
		Typeface robotoLight = FontHelper.getRobotoRegular(assets);
		
		AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.styleDefault)
		.setTitle(romBackup.getName())
		.setTitleTypeface(robotoReg)
		.setMessageTypeface(robotoLight)
		.setSubtitle(romBackup.file.path)
		.setIconRes(romBackup.getIconRes())
		.setInput(romBackup.file.name, romBackup.file.name, null)
		.setNegativeButton(R.string.cancel, AlertDialog.dismissListener)
		.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int which) {

				String newName = ((AlertDialog) di).getInputField().getText().toString();
				File targetFile = new File(romBackup.file.getFile().getParentFile(), newName);
				
				boolean success = romBackup.file.file.renameTo(targetFile);
				if (!success) {
					String busyboxPath = BinaryPaths.pathOf("busybox");
					Remounter.MountEntry mountEntry = Remounter.findMount(romBackup.file.file);
					String previousOption = mountEntry.getFirstOption();
					// Unlike the delete path, this remounts read-write whether or not the mount
					// was read-only, and always remounts back afterwards.
					Remounter.remount(mountEntry, "rw");
					Shell.Result result = ExternalStorage.run(busyboxPath + " mv -f \""
							+ escapeShellArg(String.valueOf(romBackup.file.file)) + "\" \""
							+ escapeShellArg(String.valueOf(targetFile)) + "\"");
					Remounter.remount(mountEntry, previousOption);
					success = result.isSuccess();
				}
				
				di.dismiss();
				if (success) {
					try {
					// If building the new FileInfo throws, the row keeps its old FileInfo but the
					// list is still refreshed.
					FileInfo fileInfo = new FileInfo(targetFile.getAbsolutePath());
					romBackup.file = fileInfo;
					} catch (IOException e) { }
					adapter.notifyDataSetChanged();
				} else {
					AppMsg.makeText(BackupList.this.getActivity(), getStringById(R.string.operation_failed), AppMsg.STYLE_ALERT).show();
				}
			}
		})
		.create();
		
		dialog.getSubtitleView().setTextColor(0x50FFFFFF);
		dialog.getPositiveButton().setTypeface(robotoReg, Typeface.BOLD);
		dialog.show();
	}

	/**
	 * The reverse of backupPartition: dd writes the image file onto the partition's block device
	 * through a su shell. The partition is "recovery" or "boot", taken from the image row.
	 */
	private void restoreBackupImage(final String partition, final File file) {
		final AlertDialog dialog = 
				new AlertDialog.Builder(getContext(), AlertDialog.styleDefault)
		.setProgressText(R.string.please_wait)
		.show();

		new Thread() {
			@Override
			public void run() {

				Looper.prepare();

				FileInfo partitionInfo;
				try {
					partitionInfo = PartitionFinder.findPartition(getContext(), partition);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					partitionInfo = null;
				} catch (ShellException e) {
					e.printStackTrace();
					partitionInfo = null;
				}

				boolean success = false;

				Shell.Result result = null;

				if (partitionInfo == null) {
					result = new Shell.Result();
					try {
						Thread.sleep(200);
					} catch (Exception e) { }
				}

				else {

					String targetLink = partitionInfo.isSymlink? partitionInfo.linkTarget : partitionInfo.path;

					Remounter.remountPath(targetLink, "rw");

					// The image is dd's input and the device is its output, the opposite of
					// backupPartition.
					String cmd = String.format("dd if=\"%s\" of=\"%s\"",
							escapeShellArg(file.getAbsoluteFile().toString()), targetLink);
					result = new Shell("su").execute(cmd);
					success = result.isSuccess();
				}

				final boolean succeeded = success;

				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						if (succeeded) {
							AppMsg.makeText(BackupList.this.getActivity(), "RESTORE COMPLETE", AppMsg.STYLE_CONFIRM).show();
							reloadBackups(true);
						}
						else {
							AppMsg.makeText(BackupList.this.getActivity(), "RESTORE FAILED", AppMsg.STYLE_ALERT).show();
						}
					}
				});
			}
		}.start();

	}
	
	/**
	 * Works out which recovery is in use. If none is recorded, or the user has not picked one yet,
	 * it shows a picker and calls itself again after a pick. A type 2 backup with a "cwr"
	 * recovery, or a type 1 backup with "twrp", shows showMissingRecoveryDialog instead. Otherwise
	 * it branches by recovery and builds and runs a script with the chosen partition flags.
	 * Unknown recovery values go to showError.
	 */
	private void flashBackup(final RomBackup backup,
			final boolean systemFlag,
			final boolean dataFlag,
			final boolean cacheFlag,
			final boolean bootFlag,
			final boolean sdExtFlag) {

		RecoverySettings settings = new RecoverySettings(getActivity());
		String currentRecovery = new RecoverySettings(getActivity()).getCurrentRecovery();
		
		if (currentRecovery == null || !settings.getBoolean("picked_recovery", false)) {
			settings.showRecoveryPicker(new RecoverySettings.RecoveryPickListener() {
				@Override
				public void onRecoveryPicked(String recovery) {
					flashBackup(backup, systemFlag, dataFlag, cacheFlag, bootFlag, sdExtFlag);
				}
			}, -1);
			return;
		}
		
		if (backup.type == 2 && (currentRecovery.equals("cwr") || currentRecovery.equals("cwr_unofficial"))) {
			showMissingRecoveryDialog(2);
			return;
		}
		
		if (backup.type == 1 && currentRecovery.equals("twrp")) {
			showMissingRecoveryDialog(1);
			return;
		}

		final RecoveryManager recoveryManager = RecoveryManager.getInstance(getActivity());
				
		if (currentRecovery.equals("twrp")) {
			recoveryManager.showConfirmDialog(new RecoveryManager.ResultCallback() {
				@Override
				public void onConfirm() {
					// This branch passes system, data, cache and boot, with false in two fixed
					// slots. sdExtFlag is not passed here.
					new TwrpScriptBuilder(context)
					.backup(backup.getName(),
							systemFlag, dataFlag, cacheFlag, false, bootFlag, false)
					.execute();
				}
				@Override
				public void onCancel() { }
			});
		} else if (currentRecovery.equals("cwr")) {
			try {
				// With the recovery service bound and ready, the restore is queued and its
				// script run at once. Otherwise, including after an exception, it is handed to
				// PendingRomAction to run once the service is bound.
				if (recoveryManager.recoveryService != null && recoveryManager.recoveryService.isReady()) {
					ScriptBuilder scriptBuilder = recoveryManager.recoveryService.getScriptBuilder();
					// restore takes boot first, then system, data, cache and sd-ext, which differs
					// from flashBackup's own parameter order.
					scriptBuilder.restore(RomUtils.replaceSdcardPath(backup.file.path),
							bootFlag, systemFlag, dataFlag, cacheFlag, sdExtFlag);
					scriptBuilder.runScript();
					return;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			recoveryManager.showRetryDialog(new PendingRomAction(this, recoveryManager, backup, bootFlag, systemFlag, dataFlag, cacheFlag, sdExtFlag));
		} else if (currentRecovery.equals("cwr_unofficial")) {
			recoveryManager.showConfirmDialog(new RecoveryManager.ResultCallback() {
				@Override
				public void onConfirm() {
					String path = RomUtils.replaceSdcardPath(backup.file.path);
					new RecoveryScripts.ScriptBuilder(context)
					.printHeader()
					.restoreRomWithFlags(path, bootFlag, systemFlag, dataFlag, cacheFlag, sdExtFlag)
					.runAndReboot();
				}
				@Override
				public void onCancel() { }
			});
		} else {
			recoveryManager.showError();
		}
	}
	
	/**
	 * Asks for a file name, prefilled with the row's version text. Spaces become underscores and
	 * ".img" is added if missing, so "3.4.0 test" becomes "3.4.0_test.img". Type 2 backs up the
	 * recovery partition and any other type backs up boot.
	 */
	private void promptBackupImage(final BackupEntry entry) {
		new AlertDialog.Builder(getContext(), AlertDialog.styleDefault)
		.setIconRes(R.drawable.ic_backup)
		.setIconColor(0xFF0099CC)
		.setMessageRes(R.string.backup_image_message)
		.setTitle(entry.title)
		.setInput(entry.sizeText, entry.sizeText, null)
		.setNegativeButton(R.string.cancel, AlertDialog.dismissListener)
		.setPositiveButton(R.string.backup, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int which) {
				di.dismiss();
				String imgName = ((AlertDialog) di).getInputField().getText().toString().replaceAll(" ", "_");
				imgName = imgName.endsWith(".img") ? imgName : imgName + ".img";
				String partition = entry.type == 2 ? "recovery" : "boot";
				backupPartition(partition, imgName);
			}
		})
		.show();
	}
	
	/**
	 * Builds its rows from romMenuItems and dispatches each click by that entry's string id.
	 * Restore uses all five partition flags. Browse is allowed only for the Gold or Developer
	 * plan, developer mode, or one package name. Otherwise it shows the upgrade dialog, and only
	 * when the context is a RomInstallerActivity; if it is not, nothing happens.
	 */
	private void showBackupMenu(final RomBackup romBackup) {
		
		List<AlertDialog.ListItem> items = new ArrayList<AlertDialog.ListItem>();
		
		for (int[] menuItem : romMenuItems) {
			String text = getStringById(menuItem[0]);
			Drawable icon = getDrawable(menuItem[1]);
			items.add(new AlertDialog.ListItem(icon, text));
		}
		
		AssetManager assets = getAssets();
		Typeface robotoReg = FontHelper.getRobotoRegular(assets);
		Typeface robotoLight = FontHelper.getRobotoRegular(assets);

		AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.styleDefault)
		.setTitle(romBackup.getName())
		.setTitleTypeface(robotoReg)
		.setMessageTypeface(robotoLight)
		.setSubtitle(romBackup.file.path)
		.setIconRes(romBackup.getIconRes())
		.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int which) {
				
				int menuString = romMenuItems[which][0];
				
				if (menuString == R.string.restore) {
					flashBackup(romBackup, true, true, true, true, true);
				}
				
				else if (menuString == R.string.rename) {
					renameBackup(romBackup);
				}
				
				else if (menuString == R.string.delete) {
					showDeleteDialog(romBackup);
				}
				
				else if (menuString == R.string.advanced_restore) {
					showPartitionChooser(romBackup);
				}
				
				else if (menuString == R.string.info) {
					showInfo(romBackup.file, getDrawable(romBackup.getIconRes()));
				}
				
				else if (menuString == R.string.browse_backup) {
					PlanView.PlanType selectedPlan = PlanView.resolvePlan(getContext());
					if (selectedPlan != PlanView.PlanType.Gold && !PlanView.developerMode 
							&& selectedPlan != PlanView.PlanType.Developer && !context.getPackageName().equals("com.example.liberty.toolboxpro")) {
						if (context instanceof RomInstallerActivity) {
							PlanView.showUpgradeDialog(((RomInstallerActivity) context));
						}
					} else {
						scanAndRestore(romBackup);
					}
				}
				
				// The menu closes after the chosen action starts, so actions that open their own
				// dialog open it first.
				di.dismiss();
			}
		})
		.setPositiveButton(R.string.close, AlertDialog.dismissListener)
		.create();

		dialog.getSubtitleView().setTextColor(0x50FFFFFF);
		dialog.getPositiveButton().setTypeface(robotoReg, Typeface.BOLD);
		dialog.show();
	}

	/**
	 * Offers restore, rename, delete, share and info for a recovery or boot image file, matching
	 * clicks by the displayed text. Rename and delete use plain File calls with no root fallback,
	 * and a forced reload follows success.
	 */
	private void showImageActions(final BackupEntry entry) {
		
		final List<AlertDialog.ListItem> items = new ArrayList<AlertDialog.ListItem>();
		
		for (int[] menuItem : listMenuItems) {
			String text = getStringById(menuItem[0]);
			Drawable icon = getDrawable(menuItem[1]);
			items.add(new AlertDialog.ListItem(icon, text));
		}

		new AlertDialog.Builder(getContext(), AlertDialog.styleDefault)
		.setCanceledOnTouchOutside(true)
		.setTitle(entry.title)
		.setIcon(entry.icon)
		.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
				
				String text = items.get(which).text;

				// restore
				if (text.equals(getStringById(R.string.restore))) {
					restoreBackupImage(entry.partition, entry.file);
				}

				// rename
				else if (text.equals(getStringById(R.string.rename))) {
					new AlertDialog.Builder(getContext(), AlertDialog.styleDefault)
					.setTitle(getStringById(R.string.rename).toUpperCase())
					.setIcon(entry.icon)
					.setIconColor(0xFF0099CC)
					.setInput(entry.title, entry.title, null)
					.setNegativeButton(R.string.cancel, AlertDialog.dismissListener)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface di, int which) {
							// Spaces become underscores and ".img" is ensured, so "my recovery"
							// becomes "my_recovery.img" in the same folder.
							String newName = ((AlertDialog) di).getInputField().getText().toString().replaceAll(" ", "_");
							newName = newName.endsWith(".img") ? newName : newName + ".img";
							boolean success = entry.file.renameTo(new File(entry.file.getParent(), newName));
							if (success) {
								reloadBackups(true);
							} else {
								AppMsg.makeText(BackupList.this.getActivity(), "FAILED TO RENAME '" + entry.title.toUpperCase() + "'",
										AppMsg.STYLE_ALERT).show();
							}
							di.dismiss();
						}
					})
					.show();
				}

				// delete
				else if (text.equals(getStringById(R.string.delete))) {
					boolean success = entry.file.delete();
					if (success) {
						reloadBackups(true);
					} else {
						AppMsg.makeText(BackupList.this.getActivity(), "FAILED TO DELETE '" + entry.title.toUpperCase() + "'", 
								AppMsg.STYLE_ALERT).show();
					}
				}

				// share
				else if (text.equals(getStringById(R.string.share))) {
					try {
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.putExtra(Intent.EXTRA_STREAM, FileUris.getUri(context, entry.file));
						// The read grant lets the receiving app open the shared content URI.
						// setFlags replaces any flags already on the intent.
						intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); 
						intent.setType("application/octet-stream");
						BackupList.this.startActivityWithFlags(intent);
					} catch (ActivityNotFoundException e) {
						AppMsg.makeText(BackupList.this.getActivity(), "NO APP CAN HANDLE '" + entry.title.toUpperCase() + "'", 
								AppMsg.STYLE_ALERT).show();
					}
				}
				
				// info
				else if (text.equals(getStringById(R.string.info))) {
					
					try {
					FileInfo file = new FileInfo(entry.file.getAbsolutePath());
					
					showInfo(file, entry.icon);
					} catch (IOException e) { }
				}

			}
		})
		.setPositiveButton(R.string.close, AlertDialog.dismissListener)
		.show();
		
	}
	
	/**
	 * RomBackup rows open the backup menu. A BackupEntry of type 1 asks RecoveryManager to back up
	 * the current ROM. Types 2 and 3 ask for an image name. Image file rows, whose constructor
	 * leaves type at 0, open the image actions. Header strings do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

		Object tag = adapter.getItem(pos);
		if (tag instanceof RomBackup) {
			showBackupMenu((RomBackup) adapter.getItem(pos));
		} else if (tag instanceof BackupEntry) {
			BackupEntry backupEntry = (BackupEntry) tag;
			switch (backupEntry.type) {
			case 1:
				RecoveryManager recoveryManager = RecoveryManager.getInstance(getActivity());
				recoveryManager.promptBackup();
				break;
			case 2:
			case 3:
				promptBackupImage(backupEntry);
				break;
			default:
				showImageActions(backupEntry);
			}
		}
		
	}

	/**
	 * Hides ad_view only when ads are disabled.
	 */
	public void hideBottomBar() {
		if (!NetworkUtils.isAdsEnabled()) {
			View view = findViewById(R.id.ad_view);
			if (view != null) {
				view.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * On a worker thread, rebuilds the list only when it is empty or force is true. Otherwise it
	 * just asks the adapter to redraw. Cached scan results are reused unless forced. The new list
	 * is a header, three create rows (types 1 to 3), then sections for type 2 folders, type 1
	 * folders, recovery images and boot images. Each section gets a header only when it has
	 * entries.
	 */
	public void reloadBackups(final boolean force) {

		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				
				if (items.isEmpty() || force) {

					if (twrpBackups == null || force) {
						try {
							// The fresh list is assigned before the scan, so a scan that throws
							// leaves an empty list rather than null for the isEmpty checks below.
							twrpBackups = new ArrayList<FileInfo>();
							twrpBackups.addAll(listTwrpBackups());
						} catch (Exception e) {
							Log.e(logTag, "Failed listing TWRP backups", e);
						}
					}

					if (cwmBackups == null || force) {
						try {
							cwmBackups = new ArrayList<FileInfo>();
							cwmBackups.addAll(listClockworkBackups());
						} catch (Exception e) {
							Log.e(logTag, "Failed listing CWMR backups", e);
						}
					}

					// Built here and handed to the adapter on the UI thread: a ListView must not see
					// its rows change from another thread.
					final ArrayList<Object> items = new ArrayList<Object>();
					items.clear();
					Drawable defaultImgIcon = getDrawable(R.drawable.ic_image);

					items.add(getStringById(R.string.create_backup).toUpperCase());
					BackupEntry item = new BackupEntry();
					item.title = "Backup Current ROM";
					item.sizeText = RomInstallerPreferences.getVersionLabel();
					item.icon = defaultImgIcon;
					item.type = 1;
					items.add(item);

					item = new BackupEntry();
					item.title = "Backup Recovery";
					// This may run a root shell, so it is called here on the worker thread and not
					// while drawing rows.
					item.sizeText = getRecoveryVersion(getContext());
					item.icon = defaultImgIcon;
					item.type = 2;
					items.add(item);

					item = new BackupEntry();
					item.title = "Backup Kernel";
					item.sizeText = getKernelVersion();
					item.icon = defaultImgIcon;
					item.type = 3;
					items.add(item);

					if (!twrpBackups.isEmpty()) {
						items.add(getStringById(R.string.twrp_backups));
						for (FileInfo file : twrpBackups) {
							// computeSize walks the folder here on the worker thread, so the
							// adapter's later getSize calls return the cached total, except when
							// the total is 0.
							items.add(new RomBackup(file, 2).computeSize());
						}
					}

					if (!cwmBackups.isEmpty()) {
						items.add(getStringById(R.string.clockworkmod_backups));
						for (FileInfo file : cwmBackups) {
							items.add(new RomBackup(file, 1).computeSize());
						}
					}
					
					File[] recoveries = recoveryDir.listFiles();
					if (recoveries != null && recoveries.length > 0) {
						items.add(getStringById(R.string.recovery_images));
						
						for (File recovery : recoveries) {
							BackupEntry twrp = new BackupEntry(recovery, "recovery");
							items.add(twrp);
						}
					}
					
					File[] boots = bootDir.listFiles();
					if (boots != null && boots.length > 0) {
						items.add(getStringById(R.string.boot_images));
						for (File boot : boots) {
							BackupEntry twrp = new BackupEntry(boot, "boot");
							items.add(twrp);
						}
					}
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							BackupList.this.items.clear();
							BackupList.this.items.addAll(items);
							adapter.notifyDataSetChanged();
						}
					});
				}

				// This runs in every case, including when nothing was rebuilt, so the list redraws
				// anyway.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});

			}
		}.start();

	}
	
	/**
	 * Used for two kinds of row. One is the three create-backup rows, made with the no-arg
	 * constructor, with type 1 to 3 and no file. The other is an image file row, with type 0 and a
	 * partition name. onItemClick uses type to pick the action.
	 */
	class BackupEntry {
		
		public String title;
		public String sizeText;
		public String dateText;
		public String partition;
		public boolean checked;
		public Drawable icon;
		public File file;
		public int type;
		
		public BackupEntry() {
			checked = false;
		}
		
		/**
		 * Needs file to be set, so it is only called from the file constructor. The resolution is
		 * one minute, with abbreviated relative wording.
		 */
		public String getRelativeDate() {
			return DateUtils.getRelativeTimeSpanString(
					file.lastModified(), 
					System.currentTimeMillis(), 
					DateUtils.MINUTE_IN_MILLIS, 
					DateUtils.FORMAT_ABBREV_RELATIVE).toString();
		}
		
		/**
		 * The title replaces every underscore with a space and removes every ".img", so
		 * "my_kernel.img" becomes "my kernel". For recovery images the icon comes from substrings
		 * in the lowercased file name; boot images always get the kernel icon.
		 */
		public BackupEntry(File file, String partition) {
			super();
			checked = false;
			this.file = file;
			title = file.getName().replaceAll("_", " ").replace(".img", "");
			sizeText = Formatter.formatFileSize(getContext(), file.length());
			dateText = getRelativeDate();
			this.partition = partition;
			if (partition.equals("recovery")) {
				String name = file.getName().toLowerCase();
				if (name.contains("twrp") || name.contains("teamwin")) {
					this.icon = getDrawable(R.drawable.ic_twrp);
				} else if (name.contains("cwm") || name.contains("cwr") || name.contains("clockworkmod")) {
					this.icon = getDrawable(R.drawable.ic_clockworkmod);
				} else {
					this.icon = getDrawable(R.drawable.ic_recovery);
				}
			} else {
				this.icon = getDrawable(R.drawable.ic_kernel);
			}
		}
	}

	/**
	 * A backup folder paired with the recovery kind that reloadBackups assigned: 1 for the
	 * clockworkmod scan and 2 for the TWRP scan. The total size is computed lazily and can be sent
	 * through a Parcel.
	 */
	public static class RomBackup implements Parcelable {

		public FileInfo file;
		public int type;
		private long size;

		public RomBackup(FileInfo file, int type) {
			this.file = file;
			this.type = type;
		}

		public RomBackup(FileInfo file, int type, long size) {
			this.file = file;
			this.type = type;
			this.size = size;
		}

		public RomBackup computeSize() {
			getSize();
			return this;
		}
		
		public int getIconRes() {
			switch (type) {
			case 1:
				return R.drawable.ic_clockworkmod_backup;
			case 2:
				return R.drawable.ic_twrp_backup;
			default:
				return R.drawable.ic_backup_folder;
			}
		}

		public String getName() {
			return file.name;
		}

		/**
		 * A size of 0 means not yet computed. It then lists the folder's direct children (the
		 * lister is not set to recursive here) and sums their sizes. A folder that totals 0 is
		 * measured again on every call, and a null listing returns 0 without caching.
		 */
		public long getSize() {
			if (size == 0L) {
				FileLister fileLister = new FileLister()
				.directory(file.path);
				List<FileInfo> files = fileLister.list();
				if (files == null) return 0L;
				for (FileInfo f : files) {
					size += f.size;
				}
			}
			return size;
		}

		public String getSizeText() {
			return FileUtils.humanReadableSize(getSize());
		}

		/**
		 * Reads fields in the same order writeToParcel writes them: file, type, size.
		 */
		public static final Parcelable.Creator<RomBackup> CREATOR = new Parcelable.Creator<RomBackup>() {

			public RomBackup createFromParcel(Parcel in) {
				FileInfo fileInfo = in.readParcelable(FileInfo.class.getClassLoader());
				return new RomBackup(fileInfo, in.readInt(), in.readLong());

			}

			public RomBackup[] newArray(int size) {
				return new RomBackup[size];
			}
		};

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(file, flags);
			dest.writeInt(type);
			dest.writeLong(size);
		}

		@Override
		public int describeContents() {
			return 0;
		}
	}
	
	/**
	 * Draws two kinds of row. Kind 1, for RomBackup and BackupEntry, uses list_item_backup. Kind
	 * 2, for String headers, uses list_item_header. The kind is stored as the view's id, so a
	 * recycled view is reused only for a row of the same kind; otherwise a new one is inflated.
	 */
	class BackupAdapter extends BaseAdapter {

		protected Typeface titleFont, bodyFont;
		protected LayoutInflater inflater = LayoutInflater.from(context);

		public BackupAdapter() {
			super();

			AssetManager assets = context.getAssets();
			titleFont = FontHelper.getRobotoRegular(assets);
			bodyFont = FontHelper.getRobotoLight(assets);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the item's hashCode, so two header strings with the same text share an id.
			return getItem(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Object item = getItem(position);
			
			boolean isRom = item instanceof RomBackup;
			int viewType = isRom || item instanceof BackupEntry ? 1 : 2;

			Object tag;
			View view = convertView;

			if (convertView != null && convertView.getId() == viewType) {
				tag = convertView.getTag();
			}

			else {
				view = null;

				// for backup entries
				if (viewType == 1) {
					view = inflater.inflate(R.layout.list_item_backup, null);

					ItemHolder holder = new ItemHolder();

					holder.icon = (ImageView) view.findViewById(R.id.icon);
					holder.title = (TextView) view.findViewById(R.id.title);
					holder.date = (TextView) view.findViewById(R.id.date);
					holder.size = (TextView) view.findViewById(R.id.size);

					tag = holder;
				}

				// for section headers
				else if (viewType == 2 ) {
					view = inflater.inflate(R.layout.list_item_header, null);

					TextHolder holder = new TextHolder();

					holder.label = (TextView) view.findViewById(R.id.header_text);

					tag = holder;
				}

				else {
					return view;
				}

				view.setId(viewType);
				view.setTag(tag);
			}

			if (tag instanceof ItemHolder) {
				ItemHolder holder = (ItemHolder) tag;
				if (isRom) {
					RomBackup romBackup = (RomBackup) item;
					holder.icon.setImageResource(romBackup.getIconRes());
					holder.title.setText(romBackup.file.name);
					// Folders without a usable timestamp show their permission string in the date
					// slot instead.
					if (romBackup.file.lastModified > 0L) {
						holder.date.setText(dateFormat.format(romBackup.file.lastModified));
					} else {
						holder.date.setText(romBackup.file.permissions);
					}
					holder.size.setText(romBackup.getSizeText());
					holder.size.setTypeface(titleFont);
					holder.date.setTypeface(bodyFont);
				} else if (item instanceof BackupEntry) {
					BackupEntry entry = (BackupEntry) item;
					holder.icon.setImageDrawable(entry.icon);
					holder.title.setText(entry.title);
					holder.date.setText(entry.dateText);
					holder.size.setText(entry.sizeText);
					holder.title.setTypeface(bodyFont);
					holder.size.setTypeface(titleFont);
					holder.date.setTypeface(bodyFont);
				}
			}

			else if (tag instanceof TextHolder) {
				TextHolder holder = (TextHolder) tag;

				// Rows of kind 2 are always the String headers that reloadBackups adds, so this
				// cast holds.
				holder.label.setText((String) item);
				holder.label.setTypeface(titleFont);
			}

			return view;
		}

		class ItemHolder {

			ImageView icon;
			TextView title;
			TextView date;
			TextView size;

		}

		class TextHolder {

			TextView label;

		}
	}

	public void onDetach() {
		
	}

}
