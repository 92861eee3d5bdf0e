/*
 * Lists the APK entries of a backup archive with icons and labels, and restores chosen apps,
 * optionally with their data, by extracting them to external storage and installing them.
 * loadFiles resolves each entry's icon and label on a worker thread, from an installed package, an
 * APK file on disk or a remote JSON lookup, then swaps the static visibleFiles, pendingFiles and
 * infoCache on the main-thread handler. The adapter and the click handlers read those shared
 * statics. Tapping a row shows a details dialog when nothing is selected, and otherwise toggles
 * selection and drives a contextual action mode. Restores call restoreBackup once per entry on a
 * background thread, report progress through a dialog and stop between entries when cancelled.
 */
package com.valdaza.apps.rom.installer.nandroid;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valdaza.apps.app.manager.types.AppInfo;
import com.valdaza.apps.root.file.FileInfo;
import com.valdaza.apps.rom.installer.util.FileUris;
import com.valdaza.apps.util.download.PageFetcher;
import com.valdaza.apps.views.ListViewController;
import com.valdaza.apps.views.ViewController;
import com.jrummyapps.rominstaller.R;

import lib.base.core.apps.tasks.install.AppInstaller;
import app.filebrowser.FileAdapter;
import app.dialog.AlertDialog;
import lib.extras.app.graphics.drawable.IconUtils;
import shell.ExternalStorage;
import shell.SystemProperties;
import shell.BinaryPaths;
import shell.exec.Shell;
import app.ui.font.FontHelper;
import file.util.FileUtils;
import app.prefs.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class NandroidFileView extends ListViewController implements AdapterView.OnItemClickListener {
	
	private static final String TAG = NandroidFileView.class.getName();
	
	// file path -> { icon, label, installed }
	private final static HashMap<String, Object[]> infoCache = new HashMap<String, Object[]>();
	
	/**
	 * APK entries shown by the list, sorted by label. The list is static, so every instance shares
	 * it, and loadFiles only replaces its contents on the main thread.
	 */
	private static final List<FileInfo> visibleFiles = new ArrayList<FileInfo>();
	/**
	 * Every entry passed to the last loadFiles call, including non-APK ones; onDestroyActionMode
	 * clears the selected flag across this whole list.
	 */
	private static final List<FileInfo> pendingFiles = new ArrayList<FileInfo>();
	
	private FileListAdapter adapter;
	private SelectionCallback selectionCallback;
	
	/**
	 * Written by the cancel button on the UI thread and read by the restore thread after each
	 * entry; volatile makes the write visible there. The entry in progress still finishes.
	 */
	private volatile boolean cancelRestore;
	
	/**
	 * The archive file given to the constructor; it is the tar source for restores and for the
	 * Open and Extract actions.
	 */
	private File backupDir;
	
	private ExtractDialog extractor;
	
	/**
	 * Wires the list to the adapter and makes this view the row click listener; the list stays
	 * empty until loadFiles is called.
	 */
	public NandroidFileView(Context context, ViewGroup viewGroup, File file) {
		super(context, viewGroup);
		lv = (ListView) findViewById(R.id.X);
		adapter = new FileListAdapter();
		selectionCallback = new SelectionCallback();
		extractor = new ExtractDialog(context);
		
		backupDir = file;
		
		lv.setAdapter(adapter);
		lv.setFastScrollEnabled(true);
		lv.setOnItemClickListener(this);
	}
	
	/**
	 * Finds a file for an entry whose package isn't installed. It tries info.path as is, then
	 * info.path under /data, /system and /framework in that order, and finally the package
	 * manager's source dir for pkgName. For example, a missing /app/foo-1.apk is tried next as
	 * /data/app/foo-1.apk. If nothing exists, the last candidate is returned, so callers must
	 * check exists().
	 */
	private File resolveApkFile(PackageManager pm, FileInfo info, String pkgName) {
		File file = new File(info.path);
		if (!file.exists()) {
			for (String prefix : new String[] { "/data", "/system", "/framework" }) {
				File candidate = new File(prefix, info.path);
				if (candidate.exists()) {
					file = candidate;
					break;
				}
			}
		}
		
		if (pkgName != null && !file.exists()) {
			try {
				file = new File(pm.getApplicationInfo(pkgName, 0).sourceDir);
			} catch (PackageManager.NameNotFoundException ignored) {}
		}
		return file;
	}
	
	/**
	 * Returns the cached label, or the file name when the entry has no cache array (the
	 * NullPointerException is swallowed) or slot 1 isn't a String.
	 */
	private String getLabel(FileInfo info) {
		String label = info.name;
		try {
			label = (String) infoCache.get(info.path)[1];
		} catch (Exception ignored) {}
		return label;
	}
	
	/**
	 * Guesses a package name by stripping the first matching install suffix, e.g.
	 * com.example.app-1.apk gives com.example.app. For a pkg.apk under /mnt/asec/, it takes the
	 * parent's last path segment minus its final two characters, e.g. /mnt/asec/com.example.app-1
	 * gives com.example.app. Returns null when neither rule applies.
	 */
	private String extractPackageName(FileInfo info) {
		String pkgName = null;
		final String[] suffixes = new String[] { "-1.apk", "_1.apk", "-2.apk", "_2.apk" };
		for (String suffix : suffixes) {
			if (info.name.endsWith(suffix)) {
				pkgName = info.name.replace(suffix, "");
				break;
			}
		}
		
		if (pkgName == null && info.path.startsWith("/mnt/asec/")) {
			if (info.name.equals("pkg.apk")) {
				final String apamPath = info.getParentPath();
				if (apamPath != null) {
					final int lastFileSep = apamPath.lastIndexOf(File.separator) + 1;
					pkgName = apamPath.substring(lastFileSep, apamPath.length() - 2);
				}
			}
		}
		return pkgName;
	}

	/**
	 * Restore a backup
	 * 
	 * @param context Context to use
	 * @param file Archive file to restore from
	 * @param path Path of file in archive to restore
	 * @param withData restore data for apk files or not
	 * @return was the restore successful
	 */
	public static boolean restoreBackup(Context context, File file, String path, boolean withData) {
		String pkgName = null;
		String dataPath = null;
		
		// Everything is extracted into this scratch directory on external storage.
		String outputPath = ExternalStorage.getPath() + File.separator + ".nandroid_restore";
		// Extracts only the requested member into outputPath, with any leading slash removed from
		// its name. Each argument is escaped and wrapped in double quotes.
		String tarCmd = BinaryPaths.pathOf("busybox") + " tar -C \"" + escapeShellArg(outputPath) + "\" -xf \""
				+ escapeShellArg(file.getPath()) + "\" \"" + escapeShellArg(path.replaceFirst("^/", "")) + "\"";
		
		if (withData) {
			String fileName = FileUtils.fileNameOf(path);
			// Only the -1.apk and -2.apk suffixes are recognised here; any other name turns data
			// restore off below.
			if (fileName.endsWith("-1.apk")) {
				pkgName = fileName.replaceAll("-1.apk", "");
			} else if (fileName.endsWith("-2.apk")) {
				pkgName = fileName.replaceAll("-2.apk", "");
			}
			
			if (pkgName != null) {
				String packageBase = "";
				// Keeps the entry's ./ or / prefix so the data path is spelled like the APK path,
				// e.g. ./app/foo-1.apk gives ./data/data/foo.
				if (path.startsWith("./")) {
					packageBase = "./";
				} else if (path.startsWith(File.separator)) {
					packageBase = File.separator;
				}
				
				// Picks the data layout. It uses data/<pkg> when the upper-cased archive path
				// contains the marker or the entry name ends in .WIN, and data/data/<pkg>
				// otherwise.
				boolean oldBackup = file.getPath().toUpperCase().contains("TWRP");
				oldBackup = oldBackup || fileName.toUpperCase().endsWith(".WIN");
				
				if (oldBackup) {
					dataPath = packageBase + "data/" + pkgName;
				} else {
					dataPath = packageBase + "data/data/" + pkgName;
				}
				
				// The data directory is added as a second member, so a single tar run extracts
				// both.
				tarCmd += " \"" + escapeShellArg(dataPath.replaceFirst("^/", "")) + "\"";
			} else {
				Log.i(TAG, "Can't find data to restore for " + fileName);
				// Clearing withData here also skips the data copy after the install.
				withData = false;
			}
		}
		Log.i(TAG, "Started restoring " + path + " from " + file);
		Log.i(TAG, "command: "+tarCmd);
		
		// The target must resolve inside the scratch directory. A path whose .. segments lead out
		// of it is rejected before anything is extracted or written.
		File tempDir = new File(outputPath);
		File target = new File(outputPath, path);
		if (!isInsideDir(tempDir, target)) {
			Log.i(TAG, "Invalid archive entry " + path);
			return false;
		}
		
		SystemProperties.mkdirs(tempDir);
		
		Shell.Result result = ExternalStorage.run(tarCmd);
		
		// Extraction is judged by whether the APK appeared, not by the shell result, which is only
		// logged.
		if (!target.exists()) {
			Log.i(TAG, "Failed extracting " + path + "\noutput: " + result.stdout);
			return false;
		}
		
		// App data is restored only when this install succeeds.
		boolean success = AppInstaller.installApk(target.getAbsolutePath()).isSuccess();
		
		Log.i(TAG, "installing "+target);
		
		if (success && withData) {
			Log.i(TAG, "Restoring app data for " + pkgName + " from " + file);
			File dataFile = new File(outputPath, dataPath);
			// The data root is prefixed by the device.root system property, which defaults to
			// empty, giving /data/data.
			File dataRoot = new File(System.getProperty("device.root", "") + "/data/data");
			File dst = new File(dataRoot, pkgName);
			// Both source and destination must stay within their roots, so a package name with ..
			// segments can't resolve elsewhere. Any existing data for the package is deleted and
			// replaced.
			if (isInsideDir(tempDir, dataFile) && isInsideDir(dataRoot, dst) && dataFile.exists()) {
				if (dst.exists()) {
					SystemProperties.delete(dst);
				}
				SystemProperties.copy(dataFile, dst);
				try {
					Thread.sleep(500);
				} catch (InterruptedException ignored) {}
				AppInfo app = null;
				try {
					PackageInfo pi = context.getPackageManager().getPackageInfo(pkgName, 0);
					if (pi != null) {
						app = new AppInfo(pi);
					}
				} catch (PackageManager.NameNotFoundException ignored) {}
				// The data permissions are fixed only when the installed package can be looked up;
				// otherwise the copied data is left as it is and the failure is logged.
				if (app != null) {
					AppInstaller.fixDataPermissions(context, app);
				} else {
					Log.i(TAG, "Failed getting app info for " + pkgName);
				}
			}
		}
		// Removes the scratch directory along with the extracted APK and data.
		FileUtils.deleteRecursively(tempDir);
		
		return success;
	}

	/** Returns true if the file lies below the given directory. */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String child = file.getCanonicalPath();
			return child.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/** Escapes a value for use inside double quotes in a shell command. */
	private static String escapeShellArg(String value) {
		return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("$", "\\$").replace("`", "\\`");
	}

	/**
	 * Shows the entry's name, path, size and date with its cached icon and label, so loadFiles
	 * must have cached the entry. Open hands the archive, a file named after the entry under the
	 * external storage path and the entry path to a new ExtractDialog, then opens the result. The
	 * neutral button leads to restore options, and Extract passes the entry to the shared
	 * extractor.
	 */
	private void showFileDetails(final FileInfo info) {
		String fileName = "<b>Filename:</b> " + info.name;
		String fileDir = "<b>Path:</b> " + info.path;
		String fileSize = "<b>Size:</b> " + FileUtils.humanReadableSize(info.size);
		String fileDate = "<b>Last Modified:</b> "
				+ FileAdapter.DATE_FORMAT.format(info.lastModified);
		Typeface tf = FontHelper.getRobotoLight(getContext());
		AlertDialog dialog = new AlertDialog.Builder(context).setIcon((Drawable) infoCache.get(info.path)[0])
				.setTitle((String) infoCache.get(info.path)[1]).setMessage("")
				.setMessageTypeface(tf).setCanceledOnTouchOutside(true)
				.setNegativeButton("Open", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        ExtractDialog dialog = new ExtractDialog(context)
                                .setListener(new ExtractDialog.ExtractListener() {
                                    @Override
                                    public void onExtractComplete(boolean success, File tarball, File extractedFile, String packagePath) {
                                        if (success && extractedFile.exists()) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            // Read permission is granted on the FileUris URI so
                                            // the receiving app can open it; if no app handles the
                                            // intent, nothing happens.
                                            Uri uri = FileUris.getUri(context, extractedFile);
                                            intent.setData(uri);
                                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            try {
                                                startActivity(intent);
                                            } catch (ActivityNotFoundException anfe) {
                                            }
                                        }
                                    }

                                    @Override
                                    public void onDialogCancelled(File cancelledTarball, String path) {
                                    }
                                });
                        String path = info.path;
                        File file = new File(ExternalStorage.getPath(), info.name);
                        dialog.extractInBackground(backupDir, file, path);
                        dialogInterface.dismiss();
                    }
                }).setNeutralButton(R.string.A, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						showRestoreOptions(info);
					}
				}).setPositiveButton("Extract", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        extractor.showExtractDialog(backupDir, info.path);
                    }
                }).create();
		// The message is filled through Html.fromHtml so the <b> labels render bold.
		dialog.getMessageView().setText(
				Html.fromHtml(fileName + "<br><br>" + fileDir + "<br><br>" + fileSize
						+ "<br><br>" + fileDate + "<br>"));
		dialog.show();
	}

	/**
	 * Array form of showRestoreOptions, used by the action mode's restore button.
	 */
	public void showRestoreOptionsForList(List<FileInfo> files) {
		FileInfo[] arrayFiles = files.toArray(new FileInfo[0]);
		showRestoreOptions(arrayFiles);
	}

	/**
	 * The neutral button restores the APKs only, the positive one also restores app data, and the
	 * negative one just closes the dialog.
	 */
	public void showRestoreOptions(final FileInfo... infos) {
		new AlertDialog.Builder(context).setIcon(R.drawable.E).setTitle(R.string.A)
				.setMessage(R.string.L)
				.setNegativeButton(R.string.r, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
					}
				}).setNeutralButton(R.string.v, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
						restoreApps(false, infos);
					}
				}).setPositiveButton(R.string.G, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
						restoreApps(true, infos);
					}
				}).show();
	}

	/**
	 * Rebuilt from visibleFiles on every call, in display order, so click handlers see the current
	 * flags.
	 */
	public List<FileInfo> getSelectedFiles() {
		List<FileInfo> selectedFiles = new ArrayList<FileInfo>();
		for (FileInfo file : visibleFiles) {
			if (file.selected) {
				selectedFiles.add(file);
			}
		}
		return selectedFiles;
	}

	/**
	 * Restores the entries one after another on a new thread, with one progress step per entry.
	 * The title shows the first entry's label, or a generic string when the count isn't 1. infos
	 * must not be empty, because infos[0] is read. A failed entry gets a toast and the loop goes
	 * on. All UI updates go through ViewController.handler, since this code runs off the main
	 * thread.
	 */
	public void restoreApps(final boolean withData, final FileInfo... infos) {
		cancelRestore = false;
		int numFiles = infos.length;
		final String label = getLabel(infos[0]);
		String name = label;
		if (numFiles != 1) {
			name = getString(R.string.a1);
		}
		final String name2 = name;
		
		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.G0)
				.setProgressMessage(getString(R.string.H0, name))
				.setProgress(infos.length, 0, label)
				.setPositiveButton(R.string.r, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        cancelRestore = true;
                        dialogInterface.dismiss();
                    }
                }).show();
		
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();

				Log.i(TAG, "Start nandroid restore for " + infos.length + " app(s)");
				for (FileInfo info : infos) {
					boolean success = restoreBackup(context, NandroidFileView.this.backupDir, info.path, withData);
					dialog.incrementProgressDelayed(ViewController.handler);
					
					if (!success) {
						ImageLoader.showToast(ViewController.handler,
								context,
								getString(R.string.E0, getLabel(info)));
					}
					
					// Cancel takes effect only here, after the current entry has been restored and
					// counted.
					if (cancelRestore) {
						break;
					}
				}
				
				// The closing toast is shown even after a cancel or after failures.
				dialog.dismissDelayed(ViewController.handler);
				ImageLoader.showToast(ViewController.handler,
						context,
						getString(R.string.F0, name2));
			}
		}.start();
	}
	
	/**
	 * Builds the entries on a worker thread; the shared lists and cache are replaced and the
	 * adapter is notified on the main thread once sorting is done.
	 */
	public void loadFiles(final List<FileInfo> files) {
		showProgress();
		hideListView();
		
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				
				// Results are built in local collections and published in one step, so the adapter
				// never sees a half-filled list.
				final List<FileInfo> loadedFiles = new ArrayList<FileInfo>();
				
				final HashMap<String, Object[]> loadedCache = new HashMap<String, Object[]>();
				
				final PackageManager pm = getPackageManager();
				final Resources res = getResources();
				final String ownPackageName = getAppContext().getPackageName();
				
			    for (final FileInfo file : files) {
			    	// Only .apk entries are listed (case-insensitive), and the app's own package
			    	// is skipped.
			    	if (!file.name.toLowerCase().endsWith(".apk")) {
			    		continue;
			    	}
			    	String pkgName = extractPackageName(file);
			    	if (TextUtils.equals(pkgName, ownPackageName)) {
			    		continue;
			    	}
			    	
			    	// An installed package supplies its APK from sourceDir. Otherwise the entry is
			    	// marked not installed and resolveApkFile searches for a file.
			    	boolean installed = true;
			    	File appFile;
			    	try {
			    		final ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, 0);
			    		appFile = new File(appInfo.sourceDir);
			    	} catch (Exception e) {
			    		installed = false;
			    		appFile = resolveApkFile(pm, file, pkgName);
			    	}
			    	
			    	Drawable icon = null;
			    	String label = null;
			    	
			    	if (appFile.exists() && appFile.canRead()) {
			    		try {
			    			final PackageInfo pi = pm.getPackageArchiveInfo(appFile.getPath(), 0);
			    			
			    			// The package name read from the APK replaces the one guessed from the
			    			// file name.
			    			pkgName = pi.packageName;
			    			// Pointing both source dirs at the resolved file lets loadIcon and
			    			// loadLabel read resources from that file.
			    			pi.applicationInfo.publicSourceDir = appFile.getPath();
			    			pi.applicationInfo.sourceDir = appFile.getPath();
			    			
			    			icon = IconUtils.scaleIcon(res,
			    					pi.applicationInfo.loadIcon(pm));
			    			label = pi.applicationInfo.loadLabel(pm).toString();
			    		} catch (Exception ignored) {}
			    	}
			    	
			    	// When no icon could be read locally and a package name is known, the icon and
			    	// label are fetched from a remote JSON service. A failure partway keeps
			    	// whatever was set before it.
			    	if (pkgName != null && icon == null) {
						final String path = "http://dev.appaware.com/1/app/show.json?p="
								+ pkgName
								+ "&client_token=YOUR_CLIENT_TOKEN";
						try {
							JSONObject json = new JSONObject(PageFetcher.fetchPage(path));
							final String icon_url = json.getString("icon_full");
							label = json.getString("name");
							InputStream s = (InputStream) new URL(icon_url).getContent();
							try {
								icon = Drawable.createFromStream(s, "src name");
							} finally {
								s.close();
							}
			    		} catch (Exception ignored) {}
			    	}
			    	
			    	// These defaults give every cache entry a non-null icon and label, which the
			    	// sort and getView rely on.
			    	if (icon == null) {
			    		icon = IconUtils.getDefaultIcon(res);
			    	}
			    	
			    	if (label == null) {
			    		label = pkgName != null ? pkgName : file.name;
			    	}
			    	
			    	Object[] appInfo = new Object[] { icon, label, installed };
			    	
			    	// Keyed by path, so two entries with the same path share one cache array.
			    	loadedCache.put(file.path, appInfo);
			    	loadedFiles.add(file);
			    }
			    
			    // Orders the entries by label ignoring case, e.g. "alpha" before "Beta".
			    Collections.sort(loadedFiles, new Comparator<FileInfo>() {
					@Override
					public int compare(FileInfo f1, FileInfo f2) {
						String s1 = (String) loadedCache.get(f1.path)[1];
						String s2 = (String) loadedCache.get(f2.path)[1];
						return s1.compareToIgnoreCase(s2);
					}
				});
			    
				// All three shared collections are cleared and refilled together on the main
				// thread, where the adapter reads them; only then is the list notified and shown.
				ViewController.handler.post(new Runnable() {
					@Override
                    public void run() {
						pendingFiles.clear();
						infoCache.clear();
						visibleFiles.clear();
						// pendingFiles takes every entry given, not only the listed APKs.
						pendingFiles.addAll(files);
						infoCache.putAll(loadedCache);
						visibleFiles.addAll(loadedFiles);
						adapter.notifyDataSetChanged();
						hideProgress();
						showListView();
					}
				});
			}
		}.start();
	}

	/**
	 * Renders each row of visibleFiles with its icon and label from infoCache, its size and its
	 * date, and highlights selected rows. Views are recycled through a ViewHolder kept in the tag.
	 */
	private class FileListAdapter extends BaseAdapter {

		class ViewHolder {
			TextView name;
			TextView size;
			TextView date;
			ImageView icon;
		}

		private LayoutInflater inflater = LayoutInflater.from(context);

		@Override
		public int getCount() {
			return visibleFiles.size();
		}

		@Override
		public Object getItem(int position) {
			return visibleFiles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return (long) getItem(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.h, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.Q);
				holder.name = (TextView) convertView.findViewById(R.id.F);
				holder.size = (TextView) convertView.findViewById(R.id.E);
				holder.date = (TextView) convertView.findViewById(R.id.D);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final FileInfo info = visibleFiles.get(position);
			String size = FileUtils.humanReadableSize(info.size);
			Object[] appInfo = infoCache.get(info.path);
			Drawable icon = (Drawable) appInfo[0];
			String label = (String) appInfo[1];
			if (info.selected) {
				// Selected rows get a translucent tint, and the explicit 0 clears the tint from
				// recycled views.
				convertView.setBackgroundColor(0x580099cc);
			} else {
				convertView.setBackgroundColor(0);
			}
			holder.icon.setImageDrawable(icon);
			holder.size.setText(size);
			holder.name.setText(label);
			holder.date.setText(FileAdapter.DATE_FORMAT.format(info.lastModified));
			// Tapping the icon toggles selection instead of opening details. The action mode
			// starts on the first selection, updates its count afterwards and ends when nothing is
			// left selected. The listener is set again on every bind so it refers to this row's
			// entry.
			holder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					info.selected = !info.selected;
					notifyDataSetChanged();
					
					if (getSelectedFiles().isEmpty()) {
						selectionCallback.finishSelection();
					} else {
						if (!selectionCallback.selecting) {
							selectionCallback.startSelection();
						} else {
							selectionCallback.updateCount();
						}
					}
				}
			});
			return convertView;
		}
	}

	@SuppressWarnings("unused")
	private class SelectionCallback implements ActionMode.Callback {
		public ActionMode actionMode;
		protected TextView countView;
		public boolean selecting;
		/**
		 * When true, ending the mode clears every selection in pendingFiles; startSelection sets
		 * it back to true.
		 */
		public boolean clearOnDestroy = true;

		public void finishSelection() {
			selecting = false;
			if (actionMode != null) {
				actionMode.finish();
				actionMode = null;
			}
		}

		public void startSelection() {
			selecting = true;
			clearOnDestroy = true;
			Activity activity = getActivity();
			if (activity != null) {
				activity.startActionMode(this);
			}
			activity = getParentActivity();
			if (activity != null) {
				activity.startActionMode(this);
			}
		}

		/**
		 * Does nothing until onCreateActionMode has built countView.
		 */
		void updateCount() {
			if (countView != null) {
				int selected = getSelectedFiles().size();
				countView.setText(String.format("%d Selected", selected));
			}
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
				// Select toggles everything. If more than half are selected, all are cleared and
				// the mode ends; otherwise all are selected. E.g. with 3 of 5 selected, 3 > 5/2 =
				// 2, so all are cleared.
				case 1:
					final int total = visibleFiles.size();
					final int selected = getSelectedFiles().size();
					boolean select = true;
					
					if (selected > total / 2) {
						select = false;
					}
					
					for (FileInfo file : visibleFiles) {
						file.selected = select;
					}
					adapter.notifyDataSetChanged();
					updateCount();
					if (!select) {
						SelectionCallback.this.finishSelection();
					}
					return true;
				// The restore dialog gets its own array before finishSelection ends the mode,
				// which clears the selected flags.
				case 2:
					showRestoreOptionsForList(getSelectedFiles());
					SelectionCallback.this.finishSelection();
					return true;
				default: return false;
			}
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Menu ids 1 and 2 match the cases in onActionItemClicked.
			actionMode = mode;
			menu.add(0, 1, 0, "Select").setIcon(R.drawable.I)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu.add(0, 2, 0, R.string.A).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			countView = new TextView(context);
			countView.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			countView.setTextSize(18);
			
			updateCount();
			
			mode.setCustomView(countView);
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Also runs when the user closes the mode, so the selection is reset here rather than
			// in finishSelection.
			selecting = false;
			actionMode = null;
			if (clearOnDestroy) {
				for (FileInfo file : pendingFiles) {
					file.selected = false;
				}
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			actionMode = mode;
			return true;
		}

	}

	/**
	 * While any entry is selected, a row tap toggles that entry and keeps the action mode in step;
	 * with no selection, it opens the details dialog.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FileInfo info = visibleFiles.get(position);
		int selected = getSelectedFiles().size();
		if (selected > 0) {
			info.selected = !info.selected;
			adapter.notifyDataSetChanged();
			selected = getSelectedFiles().size();
			if (selected == 0) {
				selectionCallback.finishSelection();
			} else {
				if (!selectionCallback.selecting) {
					selectionCallback.startSelection();
				} else {
					selectionCallback.updateCount();
				}
			}
		} else {
			showFileDetails(info);
		}
	}
}
