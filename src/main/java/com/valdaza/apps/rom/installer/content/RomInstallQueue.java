/*
 * A screen view that keeps an ordered queue of ZIP packages to flash. The user fills the queue by
 * browsing for a ZIP, picking finished downloads or searching external storage, and can reorder it
 * by dragging, swipe-remove items with an undo bar, or remove them from a details dialog. The
 * install button turns the queue into rewritten paths and passes them, with the two header switch
 * states, to RecoveryManager.backup. If no recovery is set yet, it asks for one first.
 * installQueue and adapter exist only after clearQueue or setQueue runs, so one of them must be
 * called before the list is used.
 */
package com.valdaza.apps.rom.installer.content;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.devspark.appmsg.AppMsg;
import com.valdaza.apps.rom.installer.launch.RecoveryManager;
import com.valdaza.apps.rom.installer.util.RecoverySettings;
import com.valdaza.apps.rom.installer.util.RomUtils;
import com.valdaza.apps.root.file.FileInfo;
import com.valdaza.apps.util.download.DownloadDatabase;
import com.valdaza.apps.views.BaseLayoutView;
import com.valdaza.apps.views.MessageBar;
import com.jrummyapps.rominstaller.R;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import app.dialog.AlertDialog;
import app.filebrowser.FileAdapter;
import app.filebrowser.FileBrowser;
import popup.ActionItem;
import popup.ActionPopup;
import popup.QuickPopup;
import shell.ExternalStorage;
import shell.SystemProperties;
import file.util.Checksums;
import file.util.FileUtils;
import app.ui.font.FontHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RomInstallQueue extends BaseLayoutView {
	
	/**
	 * Bound to its rom manager in initialize and unbound in release, so release must be called
	 * when this view goes away.
	 */
	private RecoveryManager installer;
	protected DragSortListView listView;
	private InstallQueueAdapter adapter;
	/**
	 * Shared list behind InstallQueueAdapter; every change to it is followed by refreshQueue or
	 * notifyDataSetChanged so the list view stays in step.
	 */
	private List<InstallPackage> installQueue;
	private MessageBar messageBar;
	private Typeface regularTypeface, boldTypeface;
	private LayoutInflater inflater;
	private View headerView;
	private RelativeLayout firstRow, secondRow;
	protected TextView firstLabel, secondLabel;
	private TextView firstTitle, secondTitle;
	private Switch firstSwitch, secondSwitch;
	private TextView emptyText;
	private LinearLayout addButton, installButton;
	
	// Restores a removed package when the message bar's UNDO action is clicked
	private MessageBar.OnMessageClickListener restoreListener = new MessageBar.OnMessageClickListener() {
		
		@Override
		public void onMessageClick(Parcelable data) {
			// The Bundle is the one built in removeListener, carrying the removed package and the
			// index it had.
			Bundle b = (Bundle) data;
			InstallPackage pkg = b.getParcelable("install_package");
			int pos = b.getInt("pos");
			int numItems = installQueue.size();

			// The saved index is clamped to the end of the list because other items may have been
			// removed since. For example, if the item came from index 4 and the queue now has 3
			// items, it goes back at index 3.
			if (numItems == 0) installQueue.add(pkg);
			else if (pos >= numItems) {
				installQueue.add(numItems, pkg);
			} else {
				installQueue.add(pos, pkg);
			}
			refreshQueue();
		}
	};
	
	private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
		
		@Override
		public void drop(int from, int to) {
			// The item is taken out by reference and put back at the target index. For example,
			// dropping 0 onto 2 in [A,B,C] gives [B,C] and then [B,C,A].
			if (from != to) {
                InstallPackage item = (InstallPackage) adapter.getItem(from);
                installQueue.remove(item);
                installQueue.add(to, item);
                adapter.notifyDataSetChanged();
            }
		}
	};
	
	private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
		
		@Override
		public void remove(int pos) {      
			// The package and its index are saved before removal so the undo action can put it
			// back in the same place.
			InstallPackage pkg = (InstallPackage) adapter.getItem(pos);
			Bundle b = new Bundle();
			b.putParcelable("install_package", pkg);
			b.putInt("pos", pos);
			installQueue.remove(pkg);
			refreshQueue();
			// Any bar already showing is hidden first, so only the newest removal is offered for
			// undo.
			messageBar.hide();
			messageBar.show("Removed " + pkg.name, "UNDO", R.drawable.ic_undo, b);
		}
	};

	/**
	 * Delegates to the (Context, ViewGroup) constructor, which runs initialize.
	 */
	public RomInstallQueue(Activity activity) {
		this(activity, inflateBaseLayout(activity));
	}

	public RomInstallQueue(Activity activity, LayoutInflater inflater, ViewGroup root) {
		this(activity, (ViewGroup) inflater.inflate(R.layout.rom_install_queue, root, false));
	}

	public RomInstallQueue(Context context, ViewGroup root) {
		super(context, root);
		initialize();
	}

	/**
	 * The order matters: views must be found before configureViews styles them and adds the
	 * header, and the header is added before any adapter is set by clearQueue or setQueue.
	 */
	protected void initialize() {
		installer = new RecoveryManager(getActivity());
        installer.bindRomManager();
		initViews();
		configureViews();
		setupListView();
		setClickListeners();
	}
	
	/**
	 * Safe to call when initialize never created the installer.
	 */
	public void release() {
		if (installer != null) {
			installer.unbindRomManager();
		}
	}

	private void initViews() {
		inflater = LayoutInflater.from(getActivity());
		// The header is inflated without a parent and attached to the list in configureViews,
		// where it takes list position 0.
		headerView = inflater.inflate(R.layout.install_queue_header, null, false);
		firstRow = (RelativeLayout) headerView.findViewById(R.id.first_option_row);
		secondRow = (RelativeLayout) headerView.findViewById(R.id.second_option_row);
		firstTitle = (TextView) headerView.findViewById(R.id.first_option_title);
		secondTitle = (TextView) headerView.findViewById(R.id.second_option_title);
		firstLabel = (TextView) headerView.findViewById(R.id.first_option_label);
		secondLabel = (TextView) headerView.findViewById(R.id.second_option_label);
		firstSwitch = (Switch) headerView.findViewById(R.id.first_option_switch);
		secondSwitch = (Switch) headerView.findViewById(R.id.second_option_switch);
		emptyText = (TextView) headerView.findViewById(R.id.empty_queue_text);
		listView = (DragSortListView) findViewById(android.R.id.list);
		addButton = (LinearLayout) findViewById(R.id.add_zip_button);
		installButton = (LinearLayout) findViewById(R.id.install_button);
		// regularTypeface holds the light face and boldTypeface the regular face.
		regularTypeface = FontHelper.getRobotoLight(getAssets());
		boldTypeface = FontHelper.getRobotoRegular(getAssets());
	}
	
	private void setClickListeners() {
		// A long press skips the add menu and opens the downloads picker directly.
		addButton.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				showDownloadsDialog();
				return true;
			}
		});
		addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showAddMenu();
			}
		});
		installButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final RecoverySettings rs = new RecoverySettings(getActivity());
				final String recovery = rs.getCurrentRecovery();
				// The switch states, paths and recovery are read once at click time and captured
				// as finals, so the picker callback uses the values from that click.
				final boolean backup = firstSwitch.isChecked();
				final boolean wipe = secondSwitch.isChecked();
				final int queueSize = installQueue.size();
				
				// With an empty queue nothing is passed to the installer; only a notice is shown.
				if (queueSize == 0) {
					AppMsg appMsg = AppMsg.makeText(getActivity(), "PLEASE ADD ZIPS FIRST", AppMsg.STYLE_CONFIRM);
					appMsg.setDuration(5000);
					appMsg.setParent(getRootView());
					appMsg.show();
				} else {
					final String[] paths = new String[queueSize];
					// Paths keep queue order, so the drag order is the order handed to the
					// installer.
					for (int i = 0; i < queueSize; i++) {
						paths[i] = RomUtils.replaceSdcardPath(installQueue.get(i).path);
					}
					// The picker is shown when no recovery is stored or the "picked_recovery" flag
					// is not set; otherwise the stored recovery is used at once.
					if (recovery == null || !rs.getBoolean("picked_recovery", false)) {
						rs.showRecoveryPicker(new RecoverySettings.RecoveryPickListener() {
							
							@Override
							public void onRecoveryPicked(String itemPicked) {
								installer.backup(itemPicked, backup, wipe, false, paths);
							}
						}, -1);
					} else {
						installer.backup(recovery, backup, wipe, false, paths);
					}
				}
			}
		});
	}

	private void setupListView() {
		listView.setVerticalScrollBarEnabled(false);
		DragSortController dragController = new DragSortController(listView);
		dragController.setDragHandleId(R.id.drag_handle);
		dragController.setRemoveEnabled(true);
		dragController.setSortEnabled(true);
		dragController.setDragInitMode(0);
		dragController.setRemoveMode(1);
        listView.setFloatViewManager(dragController);
        listView.setOnTouchListener(dragController);
        listView.setDragEnabled(true);
        listView.setDividerHeight(0);
        listView.setDropListener(dropListener);
        listView.setRemoveListener(removeListener);
        // This later call replaces the zero divider set above, so rows end up 3dp apart.
        listView.setDividerHeight(dpToPx(3.0F));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any failure while building the details, such as reading the file for its MD5, is
				// shown in an error dialog instead of the details.
				try {
					// the header view takes position 0
					final InstallPackage item = installQueue.get(position - 1);
					File zip = new File(item.path);
					StringBuilder msgBuilder = new StringBuilder();
					// The message is built as HTML so the field labels can be bold and colored.
					msgBuilder.append("<b><font color=\"#0099cc\">PATH:</font></b> <small>" + zip.getAbsolutePath());
					msgBuilder.append("</small><br><br>");
					msgBuilder.append("<b><font color=\"#0099cc\">SIZE:</font></b> <small>" + FileUtils.humanReadableSize(zip.length()));
					msgBuilder.append("</small><br><br>");
					msgBuilder.append("<b><font color=\"#0099cc\">DATE:</font></b> <small>" + FileAdapter.DATE_FORMAT.format(zip.lastModified()));
					msgBuilder.append("</small><br><br>");
					msgBuilder.append("<b><font color=\"#0099cc\">MD5Sum:</font></b> <small>" + Checksums.md5Hex(zip.getAbsolutePath()));
					msgBuilder.append("</small><br><br>");
					msgBuilder.append("<b><font color=\"#0099cc\">INSTALL PATH:</font></b> <small>" + RomUtils.replaceSdcardPath(zip.getAbsolutePath()));
					
					AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.styleDefault).setIcon(R.drawable.ic_zip_package).setTitle(item.name)
						.setMessage(msgBuilder.toString())
						.setNegativeButton("Remove", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Removing from this dialog offers no undo, unlike a swipe
								// removal.
								installQueue.remove(item);
								refreshQueue();
							}
						})
						.setPositiveButton(R.string.close, AlertDialog.dismissListener).create();
					// The message view text is replaced with the parsed HTML so the tags render as
					// styling instead of appearing as raw text.
					dialog.getMessageView().setText(Html.fromHtml(msgBuilder.toString()), TextView.BufferType.SPANNABLE);
					dialog.show();
				} catch (Exception e) {
					new AlertDialog.Builder(context).setTitle("ERROR").setIcon(R.drawable.ic_error)
						.setMessage("EXCEPTION:\n\n" + e.getMessage()).show();
				}
			}
		});
		// The bar's action is wired to restoreListener, which gives swipe removals their UNDO.
		messageBar = new MessageBar(getContext());
		messageBar.setOnMessageClickListener(restoreListener);
	}

	private void configureViews() {
		// The switch captions are upper-cased on both switches.
		String off = getStringById(R.string.off).toUpperCase();
		String on = getStringById(R.string.on).toUpperCase();
		firstSwitch.setTextOn(on);
		firstSwitch.setTextOff(off);
		secondSwitch.setTextOn(on);
		secondSwitch.setTextOff(off);
		firstLabel.setTypeface(boldTypeface, Typeface.BOLD);
		secondLabel.setTypeface(boldTypeface, Typeface.BOLD);
		firstSwitch.setTypeface(regularTypeface);
		secondSwitch.setTypeface(regularTypeface);
		firstTitle.setTypeface(regularTypeface);
		secondTitle.setTypeface(regularTypeface);
		emptyText.setTypeface(regularTypeface);
		// Tapping anywhere on a header row flips that row's switch.
		firstRow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				firstSwitch.setChecked(!firstSwitch.isChecked());
			}
		});
		secondRow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				secondSwitch.setChecked(!secondSwitch.isChecked());
			}
		});
		listView.addHeaderView(headerView);
	}
	
	/**
	 * Updates the adapter, then shows the empty-queue hint only when a queue exists and has no
	 * items. While installQueue is still null the hint stays hidden.
	 */
	private void refreshQueue() {
		if (adapter != null) adapter.notifyDataSetChanged();
		if (installQueue != null && installQueue.isEmpty()) {
			emptyText.setText(Html.fromHtml(emptyQueueHtml()));
			emptyText.setVisibility(View.VISIBLE);
		} else {
			emptyText.setVisibility(View.GONE);
		}
	}
	
	private String emptyQueueHtml() {
		return "<font color=\"#888888\">" + "You don't have any <strong>ZIP</strong>s listed to install.<br>"
				+ "Click on <strong><b><font color=\"#dbdbdb\">'ADD ZIP'</font></b></strong> to start." + "</font>";
	}
	
	/**
	 * The order of the addItem calls sets the positions that the switch below relies on: 0 opens
	 * the browser, 1 opens downloads, 2 starts the search.
	 */
	private void showAddMenu() {
		ActionPopup addMenu = new ActionPopup(getActivity());
		ActionItem openZip = new ActionItem(); 
		openZip.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_open_zip));
		openZip.setTitleResId(R.string.open_zip);
		addMenu.addItem(openZip);
		ActionItem downloads = new ActionItem();
		downloads.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_downloads));
		downloads.setTitleResId(R.string.downloads);
		addMenu.addItem(downloads);
		ActionItem search = new ActionItem();
		search.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_search));
		search.setTitleResId(R.string.search_flashable_zips);
		addMenu.addItem(search);
		addMenu.show(addButton);
		addMenu.setItemClickListener(new QuickPopup.ItemClickListener() {

			@Override
			public void onItemClick(QuickPopup source, int pos, int actionId) {
				switch (pos) {
				case 0:
					app.dialog.FileBrowser.createDialog(getActivity(), ExternalStorage.getDirectory(), new app.dialog.FileBrowser.OnFileClickListener() {
	
						@Override
						public void onFileClick(app.dialog.FileBrowser browser, View view, File file) {
							// Only files that pass the ZIP check are queued, and the browser is
							// closed before adding. Other files leave the browser open with an
							// alert.
							if (FileUtils.isValidZip(file.getAbsolutePath())) {
								final InstallPackage ip = new InstallPackage(file.getAbsolutePath());
								browser.closeListener.onClose();
								installQueue.add(ip);
								refreshQueue();
							} else {
								AppMsg appMsg = AppMsg.makeText(getActivity(), "Invalid ZIP file", AppMsg.STYLE_ALERT);
								appMsg.setParent(browser.getRootView());
								appMsg.show();
							}
						}
					}, false, new RecoverySettings(getActivity()).getFileExtensions());
					break;
				case 1:
					showDownloadsDialog();
					break;
				case 2:
					showFlashableZipsDialog();
					break;
				}
			}
		});
	}
	
	/**
	 * Reads the download records on a worker thread and posts back through mainHandler, because
	 * the dialogs and the queue may only be touched on the UI thread. The loading dialog is
	 * dismissed in the posted task, whether or not any records were found.
	 */
	private void showDownloadsDialog() {
		final AlertDialog loadingDialog = new AlertDialog.Builder(getActivity()).setMessage(R.string.please_wait).show();
		new Thread() {

			@Override
			public void run() {
				// Gives the worker thread its own Looper.
				Looper.prepare();
				
				DownloadDatabase db = new DownloadDatabase(getActivity());
				List<DownloadDatabase.DownloadRecord> downloads = DownloadDatabase.loadDownloads(db, "FINISHED");
				Drawable packageIcon = getActivity().getResources().getDrawable(R.drawable.ic_zip_package);
				final List<AlertDialog.ListItem> items = new ArrayList<AlertDialog.ListItem>();
				for (DownloadDatabase.DownloadRecord download : downloads) {
					// Only FINISHED records whose file still exists on disk are listed.
					if (new File(download.dlPath).exists()) {
						AlertDialog.ListItem li = new AlertDialog.ListItem(packageIcon, download.name);
						li.tag = download;
						// Items start unchecked. The Add button later queues each item whose
						// checked flag is set.
						li.checked = false;
						items.add(li);
					}
				}
				
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						loadingDialog.dismiss();
						if (items.isEmpty()) {
							AppMsg appMsg = AppMsg.makeText(getActivity(), "NO DOWNLOADS FOUND", AppMsg.STYLE_CONFIRM);
							appMsg.setDuration(5000);
							appMsg.setParent(getRootView());
							appMsg.show();
						} else {
							AlertDialog downloadsDialog = new AlertDialog.Builder(getActivity())
								.setTitle(R.string.downloads)
								.setIcon(R.drawable.ic_downloads)
								.setItems(items, new DialogInterface.OnMultiChoiceClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which, boolean isChecked) {
										
									}
								})
								.setNegativeButton(R.string.close, AlertDialog.dismissListener)
								.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										for (AlertDialog.ListItem li : items) {
											if (li.checked) {
												DownloadDatabase.DownloadRecord dl = (DownloadDatabase.DownloadRecord) li.tag;
												// The package name is taken from the file path, not
												// from the download record's name.
												InstallPackage ip = new InstallPackage(dl.dlPath);
												installQueue.add(ip);
											}
										}
										refreshQueue();
										dialog.dismiss();
									}
								}).create();
							downloadsDialog.getIconView().setColorFilter(getActivity().getResources().getColor(R.color.icon_tint));
							downloadsDialog.show();
						}
					}
				});
			}
			
		}.start();
	}
	
	/**
	 * Written by the cancel button on the UI thread and read by the search thread, which is why it
	 * is volatile.
	 */
	private volatile boolean searchCancelled = false;
	public void showFlashableZipsDialog() {
		// Reset on every call so a cancel from an earlier search does not stop this one.
		searchCancelled = false;
		final AlertDialog loadingDialog = new AlertDialog.Builder(context)
			.setTitle(R.string.please_wait)
			.setCancelable(false)
			.setCanceledOnTouchOutside(false)
			.setMessage("Finding flashable ZIPs...")
			.setIndeterminate(getStringById(R.string.loading))
			.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					searchCancelled = true;
					dialog.dismiss();
				}
			}).show();
		new Thread() {

			@Override
			public void run() {
				Looper.prepare();
				// Finds every .zip under external storage, then keeps only those that RomUtils
				// accepts as update ZIPs.
				final List<File> files = SystemProperties.findFiles(context, ExternalStorage.getDirectory(), "*.zip");
				final List<FileInfo> results = new ArrayList<FileInfo>();
				for (File file : files) {
					if (RomUtils.isUpdateZip(file.getAbsolutePath())) {
						
						// A file that FileInfo cannot build is skipped silently.
						try {
							FileInfo item = new FileInfo(file.getAbsolutePath());
							results.add(item);
						} catch (Exception e) {
						}
						// Cancellation is checked after each accepted file and once more after
						// sorting, so a cancelled search stops without posting results.
						if (searchCancelled) {
							return;
						}
					}
				}
				
				// Results are sorted with FileInfo's comparator before they are shown.
				Collections.sort(results, new FileInfo.FileComparator());
				
				if (searchCancelled) {
					return;
				}
				
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						loadingDialog.dismiss();
						if (results.isEmpty()) {
							Toast.makeText(context, "No flashable ZIPs found on your SDcard", Toast.LENGTH_LONG).show();
						} else {
							ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.file_browser, null, false);
							final FileBrowser fileBrowser = new FileBrowser(context, root);
							fileBrowser.setPathBarVisible(false);
							fileBrowser.displayFiles(results, "", false);
							final AlertDialog dialog = new AlertDialog.Builder(context).setIcon(R.drawable.ic_open_zip).setTitle("Flashable Zips")
								.customView(fileBrowser.getView()).setNegativeButton(R.string.close, AlertDialog.dismissListener).create();
							// The icon tint is only applied on FROYO and later.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
								dialog.getIconView().setColorFilter(0xff0099cc);
							}
							fileBrowser.setClickListener(new FileBrowser.OnFileClickListener() {
								
								@Override
								public void onFileClick(FileBrowser browser, View view, FileInfo file) {
									// Tapping a result queues that single file and closes the
									// dialog.
									InstallPackage ip = new InstallPackage(file.path);
									installQueue.add(ip);
									refreshQueue();
									dialog.dismiss();
								}
							});
							fileBrowser.setCloseListener(new FileBrowser.OnCloseListener() {
								
								@Override
								public void onClose() {
									dialog.dismiss();
								}
							});
							dialog.show();
						}
					}
				});
			}
		}.start();
	}
	
	/**
	 * A queued ZIP with its display name and full path. It is Parcelable so it can ride in the
	 * undo Bundle.
	 */
	public static class InstallPackage implements Parcelable {
		public String name;
		public String path;
		
		public InstallPackage(String path) {
			// The name is the part after the last separator; "/sdcard/rom.zip" gives "rom.zip". A
			// path with no separator gives index -1 + 1 = 0, so the whole path becomes the name.
			this.name = path.substring(path.lastIndexOf(File.separator) + 1);
			this.path = path;
		}
		
		public InstallPackage(String name, String path) {
			this.name = name;
			this.path = path;
		}
		
		public static final Parcelable.Creator<InstallPackage> CREATOR = new Parcelable.Creator<InstallPackage>() {
			@Override
			public InstallPackage createFromParcel(Parcel in) {
				// Fields are read in the same order writeToParcel writes them, name then path;
				// changing one order without the other swaps the fields.
				String name = in.readString();
				String path = in.readString();
				return new InstallPackage(name, path);
			}
			
			@Override
			public InstallPackage[] newArray(int size) {
				return new InstallPackage[size];
			}
		};
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(name);
			out.writeString(path);
		}
	}

	/**
	 * Replaces the list and adapter with empty ones, then shows the empty hint. Returns this so
	 * calls can be chained.
	 */
	public RomInstallQueue clearQueue() {
		installQueue = new ArrayList<InstallPackage>();
		adapter = new InstallQueueAdapter();
		listView.setAdapter(adapter);
		refreshQueue();
		return this;
	}

	public RomInstallQueue setQueue(InstallPackage... queue) {
		installQueue = new ArrayList<InstallPackage>();
		// The varargs are copied into an ArrayList because Arrays.asList has a fixed size, and the
		// add methods later need to grow the queue.
		installQueue.addAll(Arrays.asList(queue));
		adapter = new InstallQueueAdapter();
		listView.setAdapter(adapter);
		refreshQueue();
		return this;
	}
	
	class InstallQueueAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return installQueue.size();
		}

		@Override
		public Object getItem(int index) {
			return installQueue.get(index);
		}

		@Override
		public long getItemId(int index) {
			// Since InstallPackage does not override hashCode, the id is the object's identity
			// hash.
			return getItem(index).hashCode();
		}

		@Override
		public View getView(int index, View v, ViewGroup parent) {
			// A new row is inflated and given a ViewHolder only when no view is recycled. A
			// recycled view's tag is checked before it is cast, and the label is refilled from the
			// package at this index.
			InstallPackage ip = (InstallPackage) getItem(index);
			if (v == null) {
				ViewHolder holder = new ViewHolder();
				v = inflater.inflate(R.layout.install_queue_item, null);
				holder.label = (TextView) v.findViewById(R.id.install_package_name);
				v.setTag(holder);
			}
			Object tag = v.getTag();
			if (tag instanceof ViewHolder) {
				ViewHolder holder = (ViewHolder) tag;
				holder.label.setText(ip.name);
				holder.label.setTypeface(regularTypeface);
			}
			return v;
		}
		
		/**
		 * Caches the row's label so recycled rows skip findViewById.
		 */
		class ViewHolder {
			TextView label;
		}
	}
	
}
