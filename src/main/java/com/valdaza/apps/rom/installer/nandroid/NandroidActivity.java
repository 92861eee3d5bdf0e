/*
 * Shows the contents of a nandroid backup tarball in two swipeable tabs, "Files" and "Apps", each
 * a NandroidFragment built from its tab title. The launching code passes the tarball path as an
 * intent extra and the file list through the static pendingFiles, which onCreate copies and then
 * clears. Back presses go first to the fragment's shared static file browser, so back climbs out
 * of folders before it leaves the activity.
 */
package com.valdaza.apps.rom.installer.nandroid;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valdaza.apps.root.file.FileInfo;
import com.jrummyapps.rominstaller.R;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TabPageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.filebrowser.FileBrowser;
import file.util.StoragePaths;

public class NandroidActivity extends AppCompatActivity {

    /**
     * Static handoff from the launching code, which must set it before each launch. onCreate
     * copies it into files and nulls it, and a null value makes addAll throw.
     */
    public static List<FileInfo> pendingFiles;

    public File tarball;
    public List<FileInfo> files;
    public PagesAdapter pagerAdapter;
    public ViewPager viewPager;
    public PageIndicator indicator;

    /**
     * Creates one fragment per title, and the same titles label the indicator tabs, so count,
     * pages and labels always line up.
     */
    class PagesAdapter extends FragmentPagerAdapter {
        private String[] titles;

        public PagesAdapter(FragmentManager fm, String[] titles) {
            super(fm);
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return this.titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            return NandroidFragment.newInstance(this.titles[position]);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles[position];
        }
    }

    @Override
    public void onBackPressed() {

        FileBrowser browser = NandroidFragment.fileBrowser;
        // navigateUp returning true means the browser moved up one folder and used the press.
        // Otherwise the activity handles back normally and closes.
        if (browser != null && browser.navigateUp()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nandroid_activity);
        Bundle extras = getIntent().getExtras();
        this.tarball = new File(extras.getString("com.valdaza.apps.rom.manager.nandroid.EXTRA_TARBALL"));
        // Map the stored primary storage path onto this device's external storage.
        String externalStorage = System.getenv("EXTERNAL_STORAGE") == null ? "/sdcard" : System.getenv("EXTERNAL_STORAGE");
        // replaceFirst treats primaryStoragePath as a regex. If it were "/storage/emulated/0" and
        // EXTERNAL_STORAGE were unset, "/storage/emulated/0/TWRP/a.tar" would become
        // "/sdcard/TWRP/a.tar". The rewritten path is kept only if that file exists.
        String fixedPath = this.tarball.getAbsolutePath().replaceFirst(StoragePaths.primaryStoragePath, externalStorage);
        if (new File(fixedPath).exists()) {
            this.tarball = new File(fixedPath);
        }
        this.files = new ArrayList<>();
        this.files.addAll(pendingFiles);
        pendingFiles = null;
        this.pagerAdapter = new PagesAdapter(getSupportFragmentManager(), new String[]{"Files", "Apps"});
        this.viewPager = (ViewPager) findViewById(R.id.pager);
        this.indicator = (TabPageIndicator) findViewById(R.id.indicator);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(this.tarball.getName());
        // Any path containing "TWRP" in any letter case gets the TWRP icon; every other path gets
        // the generic recovery icon.
        actionBar.setIcon(this.tarball.getPath().toUpperCase().contains("TWRP") ? R.drawable.ic_twrp : R.drawable.ic_recovery);
        // The pager needs its adapter before the indicator is attached, because
        // TabPageIndicator.setViewPager throws an IllegalStateException when the pager has none.
        this.viewPager.setAdapter(this.pagerAdapter);
        this.indicator.setViewPager(this.viewPager);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Before API 5 the framework never called onBackPressed, so back is routed to it by hand,
        // ignoring repeats. super still runs afterwards.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }
}
