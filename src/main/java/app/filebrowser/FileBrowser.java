/*
 * A list-based file browser view in which navigateTo and navigateUp show a spinner and start a
 * DirectoryLoader. The loader sets currentDir and baseDir and posts the sorted entries back to
 * displayFiles on the UI handler. displayFiles refills the list the adapter holds, rebuilds the
 * clickable path bar and restores or resets the scroll. Tapping a folder saves the scroll offset
 * for the current path and descends, while tapping a file goes to the click listener. The static
 * helpers wrap a browser in a non-cancelable dialog whose back key climbs one level and dismisses
 * the dialog at the base directory.
 */
package app.filebrowser;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valdaza.apps.root.file.FileHelper;
import com.valdaza.apps.root.file.FileInfo;
import com.valdaza.apps.views.BaseLayoutView;
import com.jrummyapps.rominstaller.R;

import app.dialog.AlertDialog;
import popup.ActionItem;
import popup.ActionPopup;
import popup.QuickPopup;
import file.util.StoragePaths;
import app.ui.font.FontHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileBrowser extends BaseLayoutView implements AdapterView.OnItemClickListener {

    /**
     * Used by the loader thread, which calls prepare before each listing.
     */
    protected final FileHelper fileHelper = new FileHelper();
    /**
     * Written by DirectoryLoader on its worker thread at the start of each load, before the
     * listing returns.
     */
    public File currentDir;
    /**
     * The floor for navigateUp, fixed to the first directory loaded.
     */
    public File baseDir;
    protected ListView listView;
    protected ProgressBar progressBar;
    protected FileAdapter adapter;
    /**
     * The same list object the adapter holds; displayFiles clears and refills it rather than
     * replacing it.
     */
    public List<FileInfo> files = new ArrayList<>();
    protected boolean showHidden = true;
    /**
     * When false, the root icon navigates straight to / instead of opening the shortcut menu.
     */
    protected boolean showRootMenu = true;
    /**
     * When false, displayFiles hides the path bar instead of rebuilding it.
     */
    protected boolean showPathBar = true;
    protected String[] extensions;
    /**
     * Read by the loader, which removes non-directory entries when this is set.
     */
    protected boolean foldersOnly = false;
    /**
     * Keyed by absolute directory path; each value is {first visible position, top pixel offset of
     * that row}.
     */
    protected HashMap<String, Integer[]> scrollPositions;
    protected LinearLayout pathLayout;
    protected HorizontalScrollView pathScroll;
    public OnFileClickListener clickListener;
    /**
     * Set by the dialog helpers to dismiss their dialog.
     */
    public OnCloseListener closeListener;

    /**
     * Looks up the list, the spinner and the path bar in the inflated layout, and binds the
     * adapter to the shared files list.
     */
    public FileBrowser(Context context, ViewGroup container) {
        super(context, container);
        listView = (ListView) findViewById(android.R.id.list);
        progressBar = (ProgressBar) findViewById(R.id.O0);

        adapter = new FileAdapter(context);
        adapter.setFiles(files);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setFastScrollEnabled(true);

        scrollPositions = new HashMap<>();
        // The path bar views are found through rootView; displayFiles later hides the scroll row
        // by the same id when the bar is off.
        pathScroll = (HorizontalScrollView) rootView.findViewById(R.id.C0);
        pathLayout = (LinearLayout) rootView.findViewById(R.id.B0);
    }

    /**
     * Builds a dialog around a new browser that reports the directory currently shown when the
     * positive button is pressed.
     */
    public static AlertDialog createDialog(final Context context, final String startDir, final boolean foldersOnly, final boolean showHidden, final OnFileSelectedListener listener) {
        final FileBrowser browser;
        View container = LayoutInflater.from(context).inflate(R.layout.e, null, false);
        browser = new FileBrowser(context, (ViewGroup) container);
        browser.setShowHidden(showHidden);
        browser.setFoldersOnly(foldersOnly);
        // Starts loading before the dialog exists; the result arrives later through the UI
        // handler.
        browser.navigateTo(startDir);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                        // Acting on the key's release, and ignoring cancelled presses, makes one
                        // press climb one level; at the base directory or at / the dialog closes
                        // instead. Returning true keeps the dialog from handling back itself.
                        if (keyCode == KeyEvent.KEYCODE_BACK &&
                                event.getAction() == KeyEvent.ACTION_UP &&
                                !event.isCanceled()) {
                            if (!browser.navigateUp()) {
                                dialogInterface.dismiss();
                            }
                            return true;
                        }
                        return false;
                    }
                })
                .setView(container)
                .setNegativeButton(R.string.r, AlertDialog.dismissListener)
                .setPositiveButton(R.string.x, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Reports currentDir, the directory being shown, not a tapped entry.
                        listener.onFileSelected(browser, browser.currentDir);
                        dialogInterface.dismiss();
                    }
                })
                .show();
        // Set after show so the dialog exists; the shortcut menu's close item triggers it.
        browser.setCloseListener(new OnCloseListener() {
            @Override
            public void onClose() {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Update path bar
     *
     * @param path Absolute path
     */
    private void updatePathBar(String path) {
        LayoutInflater lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Rebuilt from scratch on every display, with one row per path part.
        pathLayout.removeAllViews();
        // Example: /sdcard/Download splits into an empty root part, sdcard and Download. A path of
        // / alone splits into no parts, so a single empty part is used to draw the root.
        String[] parts = path.split(File.separator);
        if (parts.length == 0) {
            parts = new String[]{""};
        }
        String temp = "";
        for (String part : parts) {
            final View row = lInflater.inflate(R.layout.g, pathLayout, false);
            final TextView textView = (TextView) row.findViewById(R.id.J);
            final ImageView imageView = (ImageView) row.findViewById(R.id.C);

            // temp accumulates the path up to this part with a trailing separator: /, then
            // /sdcard/, then /sdcard/Download/.
            temp = temp + part + File.separator;

            // The empty first part is the root. It shows only an icon, which opens the shortcut
            // menu or, when the menu is off, goes to /.
            if (TextUtils.isEmpty(part)) {
                imageView.setImageResource(showRootMenu ? R.drawable.a : R.drawable.S);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (showRootMenu) {
                            showShortcutMenu(row);
                        } else {
                            navigateTo(File.separator);
                        }
                    }
                });
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(part);
                imageView.setVisibility(View.GONE);
                // The tag drops the trailing separator, so the sdcard row navigates to /sdcard.
                row.setTag(temp.substring(0, temp.length() - 1));
                row.setClickable(true);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.isSoundEffectsEnabled()) {
                            v.playSoundEffect(AudioManager.FX_KEY_CLICK);
                        }
                        String dest = (String) v.getTag();
                        if (dest == null) dest = File.separator;
                        // Tapping the segment for the directory already shown does nothing.
                        if (TextUtils.equals(currentDir.getAbsolutePath(), dest)) return;
                        navigateTo(dest);
                    }
                });
            }
            pathLayout.addView(row);
        }
        // Scrolls to the right end a moment later, once the new rows have been added, so the
        // deepest segment is visible.
        pathScroll.postDelayed(new Runnable() {
            @Override
            public void run() {
                pathScroll.fullScroll(View.FOCUS_RIGHT);
            }
        }, 100);
    }

    /**
     * Show shortcut menu
     */
    private void showShortcutMenu(View anchor) {
        // Offers jumps to /, the download directory, primary storage and the first secondary
        // storage, plus a close action, using action ids 1 to 5. The entry matching the current
        // directory is coloured.
        QuickPopup quickpopup = new ActionPopup(context, 1);
        final Resources r = getResources();
        ActionItem rootItem = new ActionItem(1, getString(R.string.v0).toUpperCase(), r.getDrawable(R.drawable.y));
        ActionItem downloadItem = new ActionItem(2, getString(R.string.X).toUpperCase(), r.getDrawable(R.drawable.w));
        ActionItem sdcardItem = new ActionItem(3, getString(R.string.y0).toUpperCase(), r.getDrawable(R.drawable.y));
        ActionItem externalStorageItem = new ActionItem(4, getString(R.string.f0).toUpperCase(), r.getDrawable(R.drawable.y));
        ActionItem closeItem = new ActionItem(5, getString(R.string.u).toUpperCase(), r.getDrawable(R.drawable.v));
        // Only the first match is highlighted; the same checks are repeated below to tint that
        // entry's icon.
        if (currentDir.getAbsolutePath().equals(File.separator)) {
            rootItem.setTextColor(getColor(R.color.b));
        } else if (currentDir.getAbsolutePath().equals(StoragePaths.storageChild(StoragePaths.downloadDir).getAbsolutePath())) {
            downloadItem.setTextColor(getColor(R.color.b));
        } else if (currentDir.getAbsolutePath().equals(StoragePaths.primaryStorage.getAbsolutePath())) {
            sdcardItem.setTextColor(getColor(R.color.b));
        } else if (StoragePaths.firstSecondaryStorage() != null && currentDir.getAbsolutePath().equals(StoragePaths.firstSecondaryStorage().getAbsolutePath())) {
            externalStorageItem.setTextColor(getColor(R.color.b));
        }
        quickpopup.setIconSize(dpToPx(30.0F));
        quickpopup.setTypeface(FontHelper.getRobotoLight(getContext()));
        closeItem.setTextColor(Color.RED);
        quickpopup.addItem(rootItem);

        // The download and secondary storage entries are added only when that directory exists, so
        // action ids 2 and 4 may be absent.
        if (StoragePaths.storageChild(StoragePaths.downloadDir).exists()) {
            quickpopup.addItem(downloadItem);
        }
        quickpopup.addItem(sdcardItem);

        if (StoragePaths.firstSecondaryStorage() != null && StoragePaths.firstSecondaryStorage().exists()) {
            quickpopup.addItem(externalStorageItem);
        }
        quickpopup.addItem(closeItem);
        quickpopup.setItemClickListener(new QuickPopup.ItemClickListener() {

            @Override
            public void onItemClick(QuickPopup source, int pos, int actionId) {
                switch (actionId) {
                    case 1:
                        navigateTo(File.separator);
                        break;
                    case 2:
                        navigateTo(StoragePaths.storageChild(StoragePaths.downloadDir).getAbsolutePath());
                        break;
                    case 3:
                        navigateTo(StoragePaths.primaryStorage.getAbsolutePath());
                        break;
                    case 4:
                        // Reached only when the secondary entry was added, which requires it to be
                        // non-null.
                        navigateTo(StoragePaths.firstSecondaryStorage().getAbsolutePath());
                        break;
                    // Close only reaches the listener; the dialog helpers set one that dismisses
                    // their dialog.
                    case 5:
                        if (closeListener != null) {
                            closeListener.onClose();
                        }
                        break;
                }
            }
        });
        // Icon tinting is applied only on Froyo and later: red for close, and the highlighted text
        // colour for the current location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            ((ImageView) closeItem.getView().findViewById(R.id.x)).setColorFilter(Color.RED);
            if (currentDir.getAbsolutePath().equals(File.separator)) {
                ((ImageView) rootItem.getView().findViewById(R.id.x)).setColorFilter(getColor(R.color.b));
            } else if (currentDir.getAbsolutePath().equals(StoragePaths.storageChild(StoragePaths.downloadDir).getAbsolutePath())) {
                ((ImageView) downloadItem.getView().findViewById(R.id.x)).setColorFilter(getColor(R.color.b));
            } else if (currentDir.getAbsolutePath().equals(StoragePaths.primaryStorage.getAbsolutePath())) {
                ((ImageView) sdcardItem.getView().findViewById(R.id.x)).setColorFilter(getColor(R.color.b));
            } else if (StoragePaths.firstSecondaryStorage() != null && currentDir.getAbsolutePath().equals(StoragePaths.firstSecondaryStorage().getAbsolutePath())) {
                ((ImageView) externalStorageItem.getView().findViewById(R.id.x)).setColorFilter(getColor(R.color.b));
            }
        }
        quickpopup.show(anchor);
    }

    /**
     * Gives the loader thread access to the shared UI handler.
     */
    static Handler uiHandler() {
        return handler;
    }

    /**
     * Display a filepicker without an extension filter; hidden files are not shown
     *
     * @param context  Context
     * @param startDir Starting directory
     * @param listener file click listener
     * @return file picker dialog
     */
    public static AlertDialog showFilePicker(final Context context, String startDir, OnFileClickListener listener) {
        return showFilePickerWithFilter(context, startDir, listener, false);
    }

    /**
     * Display a filepicker with files filtered
     *
     * @param context    Context
     * @param startDir   Starting directory
     * @param listener   file click listener
     * @param showHidden true to show hidden files
     * @param extensions extensions to filter
     * @return file picker dialog
     */
    public static AlertDialog showFilePickerWithFilter(final Context context, String startDir, OnFileClickListener listener, boolean showHidden, String... extensions) {
        // Unlike createDialog, this dialog has no buttons, so a result comes only through the
        // click listener when a file is tapped.
        final FileBrowser browser;
        View container = LayoutInflater.from(context).inflate(R.layout.e, null, false);
        browser = new FileBrowser(context, (ViewGroup) container);
        browser.setClickListener(listener);
        browser.setShowHidden(showHidden);
        browser.setExtensions(extensions);
        browser.navigateTo(startDir);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK &&
                                event.getAction() == KeyEvent.ACTION_UP &&
                                !event.isCanceled()) {
                            if (!browser.navigateUp()) {
                                dialogInterface.dismiss();
                            }
                            return true;
                        }
                        return false;
                    }
                })
                .setView(container)
                .show();
        browser.setCloseListener(new OnCloseListener() {
            @Override
            public void onClose() {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Display a filepicker with callback
     *
     * @param context  Context
     * @param startDir Starting directory
     * @param listener file selected listener
     * @return file picker dialog
     */
    public static AlertDialog showFilePickerWithCallback(final Context context, String startDir, final OnFileSelectedListener listener) {
        // Shows folders only, with hidden entries included; the chosen folder is whatever
        // directory is open when the positive button is pressed.
        return createDialog(context, startDir, true, true, listener);
    }

    /**
     * Set listener for closing file picker
     *
     * @param closeListener listener
     * @return this
     */
    public FileBrowser setCloseListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
        return this;
    }

    /**
     * Filter files with the given extensions
     *
     * @param extensions allowed extensions
     * @return this
     */
    public FileBrowser setExtensions(String... extensions) {
        this.extensions = extensions;
        return this;
    }

    /**
     * Set listener for file clicks
     *
     * @param listener onFileClickListener
     * @return this
     */
    public FileBrowser setClickListener(OnFileClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    /**
     * Set whether to show the path bar
     *
     * @param visible true to show the path bar
     * @return this
     */
    public FileBrowser setPathBarVisible(boolean visible) {
        this.showPathBar = visible;
        return this;
    }

    /**
     * Set whether to show only folders
     *
     * @param foldersOnly true to show only folders
     * @return this
     */
    public FileBrowser setFoldersOnly(boolean foldersOnly) {
        this.foldersOnly = foldersOnly;
        return this;
    }

    /**
     * Set whether to show hidden files
     *
     * @param showHidden true to show them
     * @return this
     */
    public FileBrowser setShowHidden(boolean showHidden) {
        this.showHidden = showHidden;
        return this;
    }

    /**
     * Set whether to show the root folder shortcut menu
     *
     * @param showMenu true to show menu on root click
     * @return this
     */
    public FileBrowser setShowRootMenu(boolean showMenu) {
        this.showRootMenu = showMenu;
        return this;
    }

    /**
     * Display a loading circle
     */
    protected void showLoading() {
        // Hiding the list rather than removing it keeps its space while loading; displayFiles
        // reverses both changes.
        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);
    }

    /**
     * Displays files
     */
    public void displayFiles(List<FileInfo> files, final String path, final boolean restoreScroll) {
        // Returns early if the public files list has been set to null.
        if (this.files == null) {
            return;
        }
        // Refilling in place keeps the adapter, which holds this same list, in step; reassigning
        // the field would leave the adapter showing the old entries.
        this.files.clear();
        this.files.addAll(files);
        adapter.notifyDataSetChanged();

        if (showPathBar) {
            updatePathBar(path);
        } else if (findViewById(R.id.C0).getVisibility() != View.GONE) {
            findViewById(R.id.C0).setVisibility(View.GONE);
        }
        // One view is made visible only when no entries remain after filtering.
        if (this.files.isEmpty()) {
            findViewById(R.id.R).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.R).setVisibility(View.GONE);
        }
        // Runs 50 ms later, once the list has the new data. With restoreScroll set it reapplies
        // the offset saved for this path, if any; otherwise the list starts at the top. Then the
        // spinner hides and the list shows.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (restoreScroll) {
                    Integer[] lastScroll = scrollPositions.get(path);
                    if (lastScroll != null) {
                        listView.setSelectionFromTop(lastScroll[0], lastScroll[1]);
                    }
                } else {
                    listView.setSelectionFromTop(0, 0);
                }
                progressBar.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }, 50);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        FileInfo fileInfo = files.get(position);
        if (fileInfo.isDirectory) {
            // Before descending, records where the current directory was scrolled. Example: first
            // visible row 12 with its top 40 px above the list gives {12, -40}, which the reload
            // from navigateUp restores.
            int lastFirstVisiblePosition = listView.getFirstVisiblePosition();
            int y = 0;
            View c = listView.getChildAt(0);
            if (c != null) {
                y = c.getTop();
            }
            scrollPositions.put(currentDir.getAbsolutePath(), new Integer[]{lastFirstVisiblePosition, y});
            navigateTo(fileInfo.path);
        } else {
            // Files go to the click listener; with none set, tapping a file does nothing.
            if (clickListener != null) {
                clickListener.onFileClick(this, view, fileInfo);
            }
        }
    }

    /**
     * Fresh navigation always opens at the top of the list.
     */
    public void navigateTo(String dir) {
        browseDirectory(dir, false);
    }

    public void browseDirectory(final String path, boolean restoreScroll) {
        // Each call starts a new loader thread; the spinner stays until displayFiles runs.
        showLoading();
        new DirectoryLoader(this, path, restoreScroll).start();
    }

    /**
     * The loader is what sets currentDir and baseDir. Returns false, without loading anything,
     * before the first load, at baseDir or when there is no parent.
     */
    public boolean navigateUp() {
        if (currentDir == null || baseDir == null) {
            return false;
        }
        if (currentDir.getAbsolutePath().equals(baseDir.getAbsolutePath())) {
            return false;
        }
        // getParent is null at /, which ends the climb there.
        String parent = currentDir.getParent();
        if (parent == null) {
            return false;
        }
        // Reloads with restoreScroll true, so the parent reopens where it was left.
        browseDirectory(parent, true);
        return true;
    }

    /**
     * Called only for entries that are not directories.
     */
    public interface OnFileClickListener {
        public void onFileClick(FileBrowser fileBrowser, View v, FileInfo fileInfo);
    }

    /**
     * Receives the directory open when the positive button is pressed.
     */
    public interface OnFileSelectedListener {
        public void onFileSelected(FileBrowser fileBrowser, File file);
    }

    /**
     * Called from the shortcut menu's close entry.
     */
    public interface OnCloseListener {
        public void onClose();
    }
}
