/*
 * Shows a scrollable directory listing with a clickable path bar, either as a plain view or inside
 * a dialog from createDialog. navigateTo and loadDirectory show the progress bar and start a
 * DirectoryLoader thread. That thread lists, filters and sorts the entries, then posts a
 * ListUpdater to the main handler, which fills items and the path bar and schedules a
 * ScrollRestorer. Across these steps the classes share the browser's items, currentDir, rootDir
 * and scrollPositions. Tapping a folder saves the scroll position before loading it, and going
 * back up restores that position, while tapping a file is passed to the click listener.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valdaza.apps.views.BaseLayoutView;
import com.jrummyapps.rominstaller.R;
import com.squareup.picasso.Picasso;

import popup.ActionItem;
import popup.ActionPopup;
import popup.QuickPopup;
import shell.ExternalStorage;
import file.util.FileIcons;
import file.util.FileUtils;
import file.util.StoragePaths;
import app.ui.font.FontHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class FileBrowser extends BaseLayoutView implements AdapterView.OnItemClickListener {

	public static interface OnFileClickListener {
		public abstract void onFileClick(FileBrowser dialog, View clickedView, File file);
	}

	public static interface OnCloseListener {
		public abstract void onClose();
	}

	private HorizontalScrollView pathScroll;
	ListView listView;
	private LinearLayout pathContainer;
	private LayoutInflater inflater;
	ProgressBar progressBar;
	/**
	 * Backing list for the adapter, swapped only by ListUpdater on the main thread.
	 */
	public List<FileItem> items;
	public FileAdapter adapter;
	public File rootDir;
	public File currentDir;
	/**
	 * Hidden entries are listed unless setShowHidden(false) is called before a load.
	 */
	boolean showHidden = true;
	public OnFileClickListener itemClickListener;
	public OnCloseListener closeListener;
	/**
	 * A null value turns filtering off, while an empty array lets every file through.
	 */
	String[] filterExtensions;
	/**
	 * Maps a directory's absolute path to {first visible row index, pixel offset of that row}.
	 * onItemClick writes it and ScrollRestorer reads it when a load asks to restore scroll.
	 */
	HashMap<String, Integer[]> scrollPositions;
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss a");

	public FileBrowser(Context context, ViewGroup root) {
		super(context, root);
		inflater = LayoutInflater.from(context);
		listView = (ListView) findView(android.R.id.list);
		progressBar = (ProgressBar) findView(R.id.O0);
		items = new ArrayList<FileBrowser.FileItem>();
		adapter = new FileAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		scrollPositions = new HashMap<String, Integer[]>();
		pathScroll = (HorizontalScrollView) rootView.findViewById(R.id.C0);
		pathContainer = (LinearLayout) rootView.findViewById(R.id.B0);
	}

	/**
	 * The dialog is not cancelable, so it closes only through the back-key handler or the
	 * quick-action Cancel item. Calling this with no filters passes an empty array, which shows
	 * every file.
	 */
	public static AlertDialog createDialog(Context context, String startDir, OnFileClickListener listener, boolean showHidden, String... filters) {
		ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.e, null, false);
		final FileBrowser browser = new FileBrowser(context, view);
		browser.setItemClickListener(listener);
		browser.setShowHidden(showHidden);
		browser.setFilter(filters);
		browser.navigateTo(startDir);
		final AlertDialog dialog = new AlertDialog.Builder(context)
				.setCancelable(false)
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dlg, int keyCode, KeyEvent event) {
						// Acting only on a release that was not canceled makes one back press move
						// up one level. When navigateUp returns false there is nowhere further up,
						// so the dialog is dismissed.
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
								&& !event.isCanceled()) {
							if (!browser.navigateUp())
								dlg.dismiss();
							return true;
						}
						return false;
					}
				})
				.setView(view)
				.show();
		// This is set after show() because the listener needs the dialog it dismisses.
		browser.setCloseListener(new OnCloseListener() {
			@Override
			public void onClose() {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * Rebuilds one segment view per path component. For "/sdcard/Download" the split gives ["",
	 * "sdcard", "Download"]. The leading empty segment becomes the root icon, and the others get
	 * the tags "/sdcard/" and "/sdcard/Download/".
	 */
	final void buildPathBar(String path) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		pathContainer.removeAllViews();
		String[] paths = path.split(File.separator);
		String previous = "";
		// Splitting "/" yields an empty array, so one empty segment is added to keep the root
		// icon.
		if (paths.length == 0) paths = new String[] { "" };
		for (String s : paths) {
			View v = inflater.inflate(R.layout.g, pathContainer, false);
			final TextView textView = (TextView) v.findViewById(R.id.J);
			final ImageView imageView = (ImageView) v.findViewById(R.id.C);
			// Accumulates the prefix with a trailing separator, so each segment's tag is the full
			// path up to and including it.
			previous += s + File.separator;
			if (TextUtils.isEmpty(s)) {
				imageView.setImageResource(R.drawable.a);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							showQuickActions(v);
						} catch (Exception e) {
							Log.e(FileBrowser.class.getName(),
									"Failed showing quick action view", e);
							if (v.isSoundEffectsEnabled()) v.playSoundEffect(SoundEffectConstants.CLICK);
							String dir = File.separator;
							navigateTo(dir);
						}
					}
				});
				textView.setVisibility(View.GONE);
			} else {
				textView.setText(s);
				imageView.setVisibility(View.GONE);
				v.setTag(previous);
				v.setClickable(true);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v.isSoundEffectsEnabled()) v.playSoundEffect(SoundEffectConstants.CLICK);
						String dir = (String) v.getTag();
						if (dir == null) dir = File.separator;
						// File drops the trailing separator, so the tag "/sdcard/" matches a
						// currentDir of "/sdcard". Tapping the segment for the folder already
						// shown therefore does nothing.
						if (new File(dir).getAbsolutePath().equals(currentDir.getAbsolutePath())) return;
						navigateTo(dir);
					}
				});
			}
			pathContainer.addView(v);
		}
		// After 100 ms the bar scrolls to its right end so the deepest segment is visible.
		pathScroll.postDelayed(new Runnable() {
			@Override
			public void run() {
				pathScroll.fullScroll(View.FOCUS_RIGHT);
			}
		}, 100l);
	}

	/**
	 * Builds a popup of shortcut locations whose action ids 1–5 match the switch below. Root,
	 * external storage and Cancel are always added, while Downloads and secondary storage are
	 * added only if they exist.
	 */
	private void showQuickActions(View v) {
		QuickPopup quickPopup = new ActionPopup(context, 1);
		final Resources res = getResources();
		ActionItem itemRoot = new ActionItem(1, getString(R.string.v0).toUpperCase(),
				res.getDrawable(R.drawable.y));
		ActionItem itemDownloads = new ActionItem(2, getString(R.string.X).toUpperCase(),
				res.getDrawable(R.drawable.w));
		ActionItem itemExternal = new ActionItem(3, getString(R.string.y0).toUpperCase(),
				res.getDrawable(R.drawable.y));
		ActionItem itemSecondaryStorage = new ActionItem(4, getString(R.string.f0).toUpperCase(),
				res.getDrawable(R.drawable.y));
		ActionItem itemCancel = new ActionItem(5, getString(R.string.u).toUpperCase(),
				res.getDrawable(R.drawable.v));
		// The else-if chain tints at most one item, the one matching the current directory, with
		// the highlight colour.
		if (currentDir.getAbsolutePath().equals(File.separator))
			itemRoot.setTextColor(getColor(R.color.b));
		else if (currentDir.getAbsolutePath().equals(StoragePaths.storageChild(StoragePaths.downloadDir).getAbsolutePath()))
			itemDownloads.setTextColor(getColor(R.color.b));
		else if (currentDir.getAbsolutePath().equals(ExternalStorage.getPath()))
			itemExternal.setTextColor(getColor(R.color.b));
		else if (StoragePaths.firstSecondaryStorage() != null && currentDir.getAbsolutePath().equals(StoragePaths.firstSecondaryStorage().getAbsolutePath()))
			itemSecondaryStorage.setTextColor(getColor(R.color.b));
		quickPopup.setIconSize(dpToPx(30.0F));
		quickPopup.setTypeface(FontHelper.getRobotoLight(getContext()));
		itemCancel.setTextColor(Color.RED);
		quickPopup.addItem(itemRoot);
		if (StoragePaths.storageChild(StoragePaths.downloadDir).exists()) quickPopup.addItem(itemDownloads);
		quickPopup.addItem(itemExternal);
		if (StoragePaths.firstSecondaryStorage() != null && StoragePaths.firstSecondaryStorage().exists()) quickPopup.addItem(itemSecondaryStorage);
		quickPopup.addItem(itemCancel);
		quickPopup.setItemClickListener(new QuickPopup.ItemClickListener() {
			@Override
			public void onItemClick(QuickPopup quickPopup, int pos, int actionId) {
				switch (actionId) {
				case 1:
					navigateTo(File.separator);
					break;
				case 2:
					navigateTo(StoragePaths.storageChild(StoragePaths.downloadDir).getAbsolutePath());
					break;
				case 3:
					navigateTo(ExternalStorage.getPath());
					break;
				case 4:
					navigateTo(StoragePaths.firstSecondaryStorage().getAbsolutePath());
					break;
				case 5:
					if (closeListener != null) closeListener.onClose();
					break;
				}
			}
		});
		// Icon tinting is applied only on API level 8 and above, and follows the same match order
		// as the text colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			((ImageView) itemCancel.getView().findViewById(R.id.x)).setColorFilter(Color.RED);
			if (currentDir.getAbsolutePath().equals(File.separator))
				((ImageView) itemRoot.getView().findViewById(R.id.x)).setColorFilter(getColor(R.color.b));
			else if (currentDir.getAbsolutePath().equals(StoragePaths.storageChild(StoragePaths.downloadDir).getAbsolutePath()))
				((ImageView) itemDownloads.getView().findViewById(R.id.x)).setColorFilter(getColor(R.color.b));
			else if (currentDir.getAbsolutePath().equals(ExternalStorage.getPath()))
				((ImageView) itemExternal.getView().findViewById(R.id.x)).setColorFilter(getColor(R.color.b));
			else if (StoragePaths.firstSecondaryStorage() != null && currentDir.getAbsolutePath().equals(StoragePaths.firstSecondaryStorage().getAbsolutePath()))
				((ImageView) itemSecondaryStorage.getView().findViewById(R.id.x)).setColorFilter(getColor(R.color.b));
		}
		quickPopup.show(v);
	}

	// Gives the loader thread access to the inherited UI handler.
	static Handler getMainHandler() {
		return handler;
	}

	/**
	 * Opens a directory scrolled to the top, since no saved position is restored.
	 */
	public void navigateTo(String path) {
		loadDirectory(path, false);
	}

	/**
	 * The list stays hidden behind the progress bar until ScrollRestorer shows it again. Each call
	 * starts its own DirectoryLoader thread.
	 */
	public void loadDirectory(String path, boolean scroll) {
		progressBar.setVisibility(View.VISIBLE);
		listView.setVisibility(View.INVISIBLE);
		new DirectoryLoader(this, path, scroll).start();
	}

	/**
	 * Returns false before the first load, at rootDir or at the filesystem root. createDialog treats
	 * false as "dismiss".
	 */
	public boolean navigateUp() {
		if (currentDir == null || rootDir == null) return false;
		if (currentDir.getAbsolutePath().equals(rootDir.getAbsolutePath())) return false;
		String parent = currentDir.getParent();
		if (parent == null) return false;
		// Passing true makes ScrollRestorer return to the position saved when a child of this
		// parent was opened.
		loadDirectory(parent, true);
		return true;
	}

	public FileBrowser setCloseListener(OnCloseListener closeListener) {
		this.closeListener = closeListener;
		return this;
	}

	public FileBrowser setFilter(String... filter) {
		this.filterExtensions = filter;
		return this;
	}

	public FileBrowser setItemClickListener(OnFileClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
		return this;
	}

	public FileBrowser setShowHidden(boolean showHidden) {
		this.showHidden = showHidden;
		return this;
	}

	/**
	 * Reads items directly and reuses row views through a ViewHolder stored in each row's tag.
	 */
	class FileAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int p) {
			return items.get(p);
		}

		@Override
		public long getItemId(int p) {
			return items.get(p).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;
			ViewHolder holder;

			if (row == null) {
				row = inflater.inflate(R.layout.h, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) row.findViewById(R.id.Q);
				holder.name = (TextView) row.findViewById(R.id.F);
				holder.infoView = (TextView) row.findViewById(R.id.E);
				holder.dateView = (TextView) row.findViewById(R.id.D);

				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}

			FileItem file = items.get(position);

			// For "photo.jpg" this gives "jpg". With no dot, lastIndexOf returns -1, so the whole
			// name is used.
			final String ext = file.fileName.substring(file.fileName.lastIndexOf(".") + 1);
			final String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);

			// Icon sources are tried in order: image, video, directory, zip, apk, then the generic
			// icon for the file. The first match wins.
			if (mime != null && mime.startsWith("image/")) {
				Picasso.get()
						.load(new File(file.path))
						.placeholder(R.drawable.Q)
						.resize(150, 150)
						.centerCrop()
						.into(holder.icon);
			}

			else if (mime != null && mime.startsWith("video/") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				Bitmap thumb = ThumbnailUtils.createVideoThumbnail(file.path, MediaStore.Video.Thumbnails.MICRO_KIND);
				holder.icon.setImageBitmap(thumb);
			}

			else if (file.isDirectory) {
				String icon = FileIcons.iconForFile(new File(file.path));
				// A folder whose icon is the default one gets the local drawable directly, with no
				// image load.
				if (!icon.endsWith("folder_normal.png")) {
					try {
						Picasso.get()
								.load(icon)
								.placeholder(R.drawable.S)
								.resize(150, 150)
								.centerCrop()
								.into(holder.icon);
					} catch (Exception e) {
						holder.icon.setImageResource(R.drawable.S);
					}
				} else {
					holder.icon.setImageResource(R.drawable.S);
				}
			}

			else if (file.fileName.toLowerCase().endsWith(".zip")) {
				holder.icon.setImageResource(R.drawable.R);
			}

			else if (file.fileName.toLowerCase().endsWith(".apk")) {

				// Pointing sourceDir and publicSourceDir at the archive lets loadIcon read the
				// icon from the uninstalled APK. If that runs out of memory, or the archive cannot
				// be parsed, the generic file drawable is shown.
				PackageManager pm = getBaseContext().getPackageManager();
				PackageInfo pInfo = pm.getPackageArchiveInfo(file.path, 0);

				if (pInfo != null) {
					final ApplicationInfo info = pInfo.applicationInfo;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
						info.sourceDir = file.path;
						info.publicSourceDir = file.path;
					}
					try {
						Drawable icon = info.loadIcon(pm);
						holder.icon.setImageDrawable(icon);
					} catch (OutOfMemoryError e) {
						holder.icon.setImageResource(R.drawable.Q);
					}
				} else {
					holder.icon.setImageResource(R.drawable.Q);
				}
			}

			else {
				String icon = FileIcons.iconForFile(new File(file.path));
				try {
					Picasso.get()
							.load(icon)
							.placeholder(R.drawable.Q)
							.resize(150, 150)
							.centerCrop()
							.into(holder.icon);
				} catch (Exception e) {
					holder.icon.setImageResource(R.drawable.Q);
				}
			}

			// A readable folder shows a count, for example "1 File" or "3 Files", and zero
			// children gives "0 Files". A null children array shows "Empty Folder".
			if (file.isDirectory) {
				if (file.children != null) {
					String size = file.children.length + " File"
							+ ((file.children.length == 1) ? "" : "s");
					holder.infoView.setText(size);
				} else {
					holder.infoView.setText("Empty Folder");
				}
			} else {
				String size = FileUtils.humanReadableSize(file.length);
				holder.infoView.setText(size);
			}

			holder.name.setText(file.fileName);
			holder.dateView.setText(dateFormat.format(file.lastModified));

			return row;
		}

		class ViewHolder {
			ImageView icon;
			TextView name;
			TextView infoView;
			TextView dateView;
		}
	}

	/**
	 * A snapshot of one entry taken when it is built on the loader thread. It lists the children
	 * eagerly so the row can show their count without touching the disk during getView.
	 */
	final class FileItem {

		public boolean isDirectory;
		public File[] children;
		public String path;
		public String fileName;
		public long length;
		public long lastModified;

		public FileItem(File file) {
			isDirectory = file.isDirectory();
			children = file.listFiles();
			path = file.getAbsolutePath();
			fileName = file.getName();
			length = file.length();
			lastModified = file.lastModified();
		}
	}

	/**
	 * When foldersFirst is set, directories sort before files. Names are then compared in lower
	 * case, so "b.txt" sorts after "A.txt". An entry named ".." compares equal to anything.
	 */
	final class NameComparator implements Comparator<FileItem> {

		private boolean foldersFirst;

		NameComparator(boolean foldersFirst) {
			this.foldersFirst = foldersFirst;
		}

		public int compare(FileItem file0, FileItem file1) {
			if (file0.fileName.equals("..") || file1.fileName.equals("..")) return 0;
			if (foldersFirst) {
				if (file1.isDirectory && !file0.isDirectory) return 1;
				if (file0.isDirectory && !file1.isDirectory) return -1;
			}
			String fileName0 = file0.fileName.toLowerCase();
			String fileName1 = file1.fileName.toLowerCase();
			if (fileName0.equals("..") || fileName1.equals("..")) return 0;
			return fileName0.compareTo(fileName1);
		}
	}

	/**
	 * For a folder, the current scroll state is saved under the current directory's path before
	 * navigating, so coming back up can restore it. A file is passed to the listener, if one is
	 * set, as a new File.
	 */
	@Override
	public void onItemClick(AdapterView<?> a, View v, int p, long id) {
		FileItem item = items.get(p);
		if (item.isDirectory) {
			int index = listView.getFirstVisiblePosition();
			View topView = listView.getChildAt(0);
			// With no visible child row, the offset defaults to 0.
			int top = (topView == null) ? 0 : (topView.getTop());
			scrollPositions.put(currentDir.getAbsolutePath(),
					new Integer[] {
							index, top
					});
			navigateTo(item.path);
		} else {
			if (itemClickListener != null) itemClickListener.onFileClick(this, v, new File(
					item.path));
		}
	}
}
