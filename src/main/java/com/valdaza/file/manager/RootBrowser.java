/*
 * Hosts a two-page swipeable file browser, one page per home directory from preferences, plus a
 * bottom action bar that finishes copy, move, extract, shortcut and multi-file copy or move
 * operations. showActionBar records the chosen entry and the browser it came from, and stores the
 * FileAction as the confirm button's tag. Pressing confirm runs the matching task, with the
 * browser on the page showing at that moment as the target. The task callbacks then update the
 * lists through addFile and removeFile. The static browsers map, selectedFile, selectedFiles and
 * instance are shared with other classes through public access and getInstance. onCreate must call
 * loadHomeDirectories before it builds the pager adapter, because the adapter takes its page count
 * from homeDirectories.
 */
package com.valdaza.file.manager;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.valdaza.file.manager.actions.CopyTask;
import com.valdaza.file.manager.actions.FileAction;
import com.valdaza.file.manager.actions.MoveTask;
import com.valdaza.file.manager.actions.ShortcutTask;
import com.valdaza.file.manager.actions.extract.RarExtractTask;
import com.valdaza.file.manager.actions.extract.TarExtractTask;
import com.valdaza.file.manager.actions.extract.ZipExtractTask;
import com.valdaza.file.manager.browser.FileBrowser;
import com.valdaza.file.manager.browser.FileEntry;
import com.valdaza.file.manager.util.FileTools;
import com.valdaza.file.manager.util.types.FileType;
import com.valdaza.file.manager.widget.HelpOverlay;
import com.valdaza.file.manager.widget.OverlayListener;
import com.viewpagerindicator.UnderlinePageIndicator;

import app.lifecycle.AppContextProvider;
import app.prefs.SharedPrefs;
import lib.common.core.util.Cleanup;
import lib.ui.res.R;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class RootBrowser extends AppCompatActivity {

    /**
     * Browsers are looked up by pager position, since getBrowser is always called with
     * getCurrentPosition(). The map is replaced with an empty one on every onCreate.
     */
    public static HashMap<Integer, FileBrowser> browsers;
    /**
     * Read only when a Copy_Multiple or Move_Multiple confirm is handled; nothing in this class
     * assigns it.
     */
    public static List<FileEntry> selectedFiles;
    /**
     * Set by showActionBar and used as the source of every single-file action when confirm is
     * pressed.
     */
    public static FileEntry selectedFile;

    /**
     * Assigned in onCreate and returned by getInstance, so it stays null until the first onCreate.
     */
    private static RootBrowser instance;
    /**
     * Holds the intended visibility so the slide-out animation's end listener can skip hiding the
     * bar if showActionBar ran again while the animation played.
     */
    public static boolean actionBarVisible;

    protected CustomViewPager viewPager;
    protected UnderlinePageIndicator pageIndicator;
    protected BrowserPagerAdapter pagerAdapter;

    private String[] homeDirectories;
    private LinearLayout actionBarLayout;
    private Button confirmButton;
    private Button cancelButton;

    /**
     * The browser that was showing when showActionBar ran. It lets the move callbacks remove the
     * moved entry from the page it left, even after the user has swiped to another page.
     */
    private FileBrowser sourceBrowser;

    /**
     * Handed to the custom pager through setScrollViewIds in onCreate.
     */
    final int[] scrollViewIds = {
            R.id.nbScrollview,
            R.id.sbfScrollview,
            R.id.b_scrollview
    };

    /**
     * Deletes the temporary directory on a new background thread so that callers such as onDestroy
     * are not blocked. Does nothing when the directory does not exist.
     */
    public static void deleteTempFiles() {
        new Thread() {
            public void run() {
                // Gives this worker thread a Looper so that code running on it can create a
                // Handler without throwing; Looper.loop is never called here.
                Looper.prepare();

                File tempCacheDir = new File(Constants.TEMP_DIRECTORY);
                if (tempCacheDir.exists()) {
                    FileTools.deleteRecursively(tempCacheDir);
                }
            }
        }.start();
    }

    public static RootBrowser getInstance() {
        return instance;
    }

    /**
     * Adds path only to browsers whose current folder is its parent. For example, "/sdcard/a.txt"
     * has parent "/sdcard", so only browsers with currentPath "/sdcard" receive it, and only if
     * they don't already list it.
     */
    public void addFile(String path) {
        for (int i = 0; i < browsers.size(); i++) {
            FileBrowser fb = browsers.get(i);
            if (fb == null) {
                continue;
            }
            FileEntry f = fb.fileHelper.createEntry(path);
            if (f == null) {
                continue;
            }
            String dir = f.getFile().getParent();
            // getParent returns null for the root path "/", so a root entry is matched against a
            // browser showing "/".
            if (dir == null) {
                dir = "/";
            }
            if (!dir.equals(fb.currentPath)) {
                continue;
            }
            // Scans the whole list with no early exit; the check keeps a browser from showing two
            // rows for the same path.
            boolean notInFolder = true;
            Iterator<FileEntry> entries = fb.adapter.getItems().iterator();
            while (entries.hasNext()) {
                if (entries.next().getPath().equals(path)) {
                    notInFolder = false;
                }
            }
            if (notInFolder) {
                fb.adapter.getItems().add(f);
                // Sorts after appending so the new entry lands in the browser's sort order instead
                // of at the end of the list.
                fb.sorter.sort(fb.adapter.getItems());
                fb.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Removes the first entry matching path from each browser's list, and refreshes an adapter
     * only when something was actually removed from it.
     */
    public void removeFile(String path) {
        for (int i = 0; i < browsers.size(); i++) {
            FileBrowser fb = browsers.get(i);
            if (fb == null) {
                continue;
            }
            Iterator<FileEntry> iter = fb.adapter.getItems().iterator();
            while (iter.hasNext()) {
                FileEntry file = iter.next();
                if (file.getPath().equals(path)) {
                    // Removing through the iterator avoids a ConcurrentModificationException, and
                    // break stops at the first match.
                    iter.remove();
                    fb.adapter.notifyDataSetChanged();

                    break;
                }
            }
        }
    }

    /**
     * Back goes to the visible page's browser instead of finishing the activity; if no browser is
     * stored for that position, Back does nothing.
     */
    @Override
    public void onBackPressed() {
        FileBrowser currBrowser = browsers.get(viewPager.getCurrentItem());
        if (currBrowser != null) {
            currBrowser.handleBack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /* Set app theme(s) for views */
        applyTheme();
        /* Get the users preferred "Home" directories */
        loadHomeDirectories();

        // Both setup calls above run before super.onCreate: setTheme has to precede view
        // inflation, and homeDirectories has to exist before BrowserPagerAdapter reads its length
        // below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        /* Initialize app setup with the application */
        AppContextProvider.setApplication(getApplication());

        /* Keep track of our instance for later use */
        instance = this;

        /* Initialize a place to store each browser */
        browsers = new HashMap<Integer, FileBrowser>();

        /* Setup view pager */
        viewPager = (CustomViewPager) findViewById(R.id.viewPager);

        /* Setup page indicator */
        pageIndicator = (UnderlinePageIndicator) findViewById(R.id.pageIndicator);

        /* Setup pager adapter */
        pagerAdapter = new BrowserPagerAdapter(getSupportFragmentManager());

        /* Setup action bar layout */
        actionBarLayout = (LinearLayout) findViewById(R.id.actionPanel);

        /* Setup action bar button(s) */
        confirmButton = (Button) findViewById(R.id.confirm_action);
        cancelButton = (Button) findViewById(R.id.cancel_action);

        /* Check for browse to intent */
        String action = null;
        // A BROWSE_TO intent replaces the first page's home directory for this launch only; the
        // new value is not written back to preferences.
        Intent intent = getIntent();
        if (intent == null) {
            action = null;
        } else {
            action = intent.getAction();
        }
        if (action != null && action.equals("com.valdaza.root.browser.action.BROWSE_TO")) {
            // Overwrites only the in-memory array, before the adapter creates the fragment for
            // page 0.
            homeDirectories[0] = intent.getExtras().getString("browse_to_path");
        }

        /* Setup view pager functions */
        viewPager.setScrollViewIds(scrollViewIds);
        viewPager.setAdapter(pagerAdapter);
        // The indicator is bound after setAdapter because ViewPagerIndicator requires the pager to
        // have an adapter when it is attached.
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setFades(false);
        /* Setup action buttons click listener(s) */
        confirmButton.setOnClickListener(actionClickListener);
        // Both buttons share one listener, which branches on which view was clicked.
        cancelButton.setOnClickListener(actionClickListener);

        /* Show the help overlay */
        showOverlay();
    }

    /**
     * Starts the asynchronous temp-directory deletion, runs the global Cleanup, then destroys each
     * browser stored under keys 0 up to the map size minus one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("FileLists", "onDestory()");
        deleteTempFiles();

        Cleanup.run();

        for (int i = 0; i < browsers.size(); i++) {
            FileBrowser fb = browsers.get(i);
            if (fb == null) {
                continue;
            }
            fb.destroy();
        }
    }

    /**
     * Only on platforms older than Eclair, where the framework does not call onBackPressed, is the
     * first Back press routed to it by hand; repeated presses are ignored. The return value always
     * comes from super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Restarts each browser, then clears both change flags set by RootBrowserPrefs. The flags stay
     * set while the browsers restart and are cleared only afterwards.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        Log.i("FileLists", "onRestart()");

        for (int i = 0; i < browsers.size(); i++) {
            FileBrowser fb = browsers.get(i);
            if (fb == null) {
                continue;
            }
            fb.restart();
        }
        RootBrowserPrefs.prefsChanged = false;
        RootBrowserPrefs.uiPrefsChanged = false;
    }

    /**
     * Creates one fragment per home directory. The count is fixed when the adapter is built, and
     * getItem falls back to "/" for any position past the end of the array.
     */
    class BrowserPagerAdapter extends FragmentPagerAdapter {

        private int count;

        public BrowserPagerAdapter(FragmentManager fm) {
            super(fm);
            this.count = homeDirectories.length;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Fragment getItem(int position) {
            return BrowserFragment.newInstance(
                    position < homeDirectories.length ? homeDirectories[position] : "/",
                    position);
        }
    }

    public int getCurrentPosition() {
        return viewPager.getCurrentItem();
    }

    /**
     * Returns null when no browser is stored under key; every caller in this class checks for
     * that.
     */
    public FileBrowser getBrowser(int key) {
        return browsers.get(key);
    }

    /**
     * Marks the bar hidden and clears the button labels at once. The layout is set to GONE only
     * when the slide-out animation ends, and only if the bar was not shown again meanwhile.
     */
    public void hideActionBar() {
        actionBarVisible = false;
        Animation anim = AnimationUtils.loadAnimation(
                getBaseContext(), R.anim.bottom_out_animation);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                if (!actionBarVisible) {
                    actionBarLayout.setVisibility(View.GONE);
                }
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        actionBarLayout.startAnimation(anim);
        confirmButton.setText("");
        cancelButton.setText("");
    }

    /**
     * Builds a new help overlay over the window's root view each time it is called; onCreate calls
     * it on every creation.
     */
    public void showOverlay() {
        ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content).getRootView();
        HelpOverlay overlay = new HelpOverlay(this, rootView);
        overlay.setContent(Constants.HELP_OVERLAY);
        overlay.show(new OverlayListener());
    }

    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The tag holds the FileAction set by showActionBar. When there is no tag, the click
            // is ignored and the bar stays visible.
            if (v == confirmButton) {
                Object tag = v.getTag();
                if (tag == null) {
                    return;
                }
                if (tag instanceof FileAction) {
                    final FileAction action = (FileAction) tag;
                    // The bar is hidden before the target lookup, so it closes even when no target
                    // browser is found.
                    hideActionBar();

                    // The target is the page visible at confirm time: the user swipes to the
                    // destination folder first, then confirms.
                    final FileBrowser target = getBrowser(getCurrentPosition());
                    if (target == null) {
                        return;
                    }

                    if (action == FileAction.Copy) {
                        File src = selectedFile.getFile();
                        // The copy keeps the source name inside the target folder; for example,
                        // /a/b.txt copied to target /c becomes /c/b.txt.
                        File dest = new File(target.currentPath, selectedFile.getName());
                        CopyTask c = new CopyTask(RootBrowser.this, src, dest);
                        c.setCallback(new CopyTask.CopyCallback() {
                            @Override
                            public void onComplete(boolean success, File outputFile) {
                                if (success) {
                                    target.addFile(outputFile.getAbsolutePath());
                                }
                            }
                        });
                        c.start();
                    } else if (action == FileAction.Move) {
                        File src = selectedFile.getFile();
                        File dest = new File(target.currentPath, selectedFile.getName());
                        MoveTask m = new MoveTask(RootBrowser.this, src, dest);
                        m.setCallback(new MoveTask.MoveCallback() {
                            @Override
                            public void onComplete(MoveTask move, boolean success, File src, File dest) {
                                if (success) {
                                    // When the move overwrote an existing file, the destination is
                                    // already listed, so it is not added a second time.
                                    if (!move.isOverwrite()) {
                                        target.addFile(dest.getAbsolutePath());
                                    }
                                    // Removal of the source path is requested from the origin
                                    // browser and, when the target is a different browser, from
                                    // the target as well, so the old path drops out of both pages.
                                    if (sourceBrowser != null) {
                                        sourceBrowser.removeFile(src.getAbsolutePath());
                                    }
                                    if (sourceBrowser != target) {
                                        target.removeFile(src.getAbsolutePath());
                                    }
                                }
                            }
                        });
                        // An existing destination goes through confirmOverwrite instead of
                        // starting the move directly.
                        if (dest.exists()) {
                            m.confirmOverwrite();
                        } else {
                            m.start();
                        }
                    } else if (action == FileAction.Extract) {
                        // Extracts into a folder in the target path, named after the archive name
                        // with FileTools.removeExtension applied.
                        File dest = new File(target.currentPath, FileTools.removeExtension(selectedFile.getName()));
                        // APK files go through the zip extractor. Any other file type starts no
                        // task, even though the bar has already been hidden.
                        if (selectedFile.getFileType() == FileType.ZIP || selectedFile.getFileType() == FileType.APK) {
                            new ZipExtractTask(target, selectedFile.getFile(), dest).start();
                        } else if (selectedFile.getFileType() == FileType.TAR) {
                            new TarExtractTask(target, selectedFile.getFile(), dest).start();
                        } else if (selectedFile.getFileType() == FileType.RAR) {
                            new RarExtractTask(target, selectedFile.getFile(), dest).start();
                        }
                    } else if (action == FileAction.Create_Shortcut) {
                        File dest = new File(target.currentPath, selectedFile.getName());
                        new ShortcutTask(target, selectedFile.getFile(), dest).start();
                    } else if (action == FileAction.Copy_Multiple) {
                        // Collects the File objects in selectedFiles order. The destination is the
                        // target folder itself, not a file path inside it.
                        File[] src = new File[selectedFiles.size()];
                        for (int i = 0; i < selectedFiles.size(); i++) {
                            src[i] = selectedFiles.get(i).getFile();
                        }
                        File dest = new File(target.currentPath);
                        CopyTask c = new CopyTask(RootBrowser.this, src, dest);
                        c.setCallback(new CopyTask.CopyCallback() {
                            @Override
                            public void onComplete(boolean success, File outputFile) {
                                if (success) {
                                    target.addFile(outputFile.getAbsolutePath());
                                }
                            }
                        });
                        c.start();
                    } else if (action == FileAction.Move_Multiple) {
                        File dest = new File(target.currentPath);
                        // The multi-file move takes the entry list directly and starts without the
                        // existence check used by the single-file move.
                        MoveTask m = new MoveTask(RootBrowser.this, selectedFiles, dest);
                        m.setCallback(new MoveTask.MoveCallback() {
                            @Override
                            public void onComplete(MoveTask move, boolean success, File src, File dest) {
                                if (success) {
                                    if (!move.isOverwrite()) {
                                        target.addFile(dest.getAbsolutePath());
                                    }
                                    if (sourceBrowser != null) {
                                        sourceBrowser.removeFile(src.getAbsolutePath());
                                    }
                                    if (sourceBrowser != target) {
                                        target.removeFile(src.getAbsolutePath());
                                    }
                                }
                            }
                        });
                        m.start();
                    }
                }
            } else if (v == cancelButton) {
                hideActionBar();
            }
        }
    };

    /**
     * Always loads exactly two directories, which gives two pages. The first defaults to "/" and
     * the second to Constants.DEFAULT_SECOND_HOME, under the same keys that RootBrowserPrefs
     * writes.
     */
    public void loadHomeDirectories() {
        SharedPrefs prefs = new SharedPrefs(this);
        homeDirectories = new String[2];
        homeDirectories[0] = prefs.getString("fb_home_directory_p1", "/");
        homeDirectories[1] = prefs.getString("fb_home_directory_p2", Constants.DEFAULT_SECOND_HOME);
    }

    /**
     * buttonText[0] labels the confirm button and buttonText[1] the cancel button, so at least two
     * elements are needed. The slide-in plays only when the bar was hidden or not visible; a call
     * while it is showing just swaps the labels and the action.
     */
    public void showActionBar(String[] buttonText, FileEntry file, FileAction action) {
        boolean wasVisible = actionBarVisible;
        actionBarVisible = true;
        selectedFile = file;
        sourceBrowser = getBrowser(getCurrentPosition());

        confirmButton.setText(buttonText[0]);
        cancelButton.setText(buttonText[1]);

        confirmButton.setTag(action);

        if (!wasVisible || actionBarLayout.getVisibility() != View.VISIBLE) {
            actionBarLayout.setVisibility(View.VISIBLE);
            actionBarLayout.startAnimation(AnimationUtils.loadAnimation(
                    getBaseContext(), R.anim.bottom_in_animation));
        }
    }

    /**
     * Called from onCreate before super.onCreate so the theme applies to the inflated layout.
     */
    public void applyTheme() {
        setTheme(R.style.Theme_AppCompat);
    }
}
