/*
 * Shows one table of an SQLite database file as swipeable tabs, one page per entry the reader
 * returns. onCreate requests the progress window features, then setUp reads the database path and
 * table name from the intent extras, shows a loading dialog and starts a worker thread that calls
 * getColumns. The result is posted back to the UI thread, where init builds the pager and tab
 * indicator. Static fields share the current instance, the selected row and fragments keyed by
 * name.
 */
package com.valdaza.file.manager.sqlite;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jrummyapps.rominstaller.R;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TabPageIndicator;

import app.dialog.AlertDialog;
import library.core.base.util.SqliteReader;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class SqliteTableViewer extends AppCompatActivity {

    protected ViewPager viewPager;
    protected TablePagerAdapter pagerAdapter;
    protected PageIndicator tabIndicator;
    private List<HashMap<String, Object>> tableRows;
    /**
     * Row index shared across pages, pushed into a page's fragment each time that page is
     * selected.
     */
    public static int selectedRow;
    private SqliteReader dbReader;
    private AlertDialog progressDialog;
    /**
     * Fragments keyed by each entry's "name" value; setUp replaces the map with an empty one, so a
     * new activity drops the previous activity's entries.
     */
    public static HashMap<String, ColumnFragment> tableFragments;
    private File database;
    private String tableName;
    /**
     * Set in setUp to the most recently created activity; getInstance returns null before any
     * onCreate has run.
     */
    private static SqliteTableViewer instance;
    /**
     * Set in onDestroy so that the posted UI callback skips building views for a finished
     * activity.
     */
    private boolean destroyed;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int page) {
            // Looks up the fragment under the selected page's "name"; if no fragment is registered
            // under that name, nothing is updated.
            String tblName = (String) tableRows.get(page).get("name");
            if (tableFragments.get(tblName) == null) return;
            else tableFragments.get(tblName).setSelectedRow(selectedRow);
        }
    };

    private Thread loadThread = new Thread() {
        @Override
        public void run() {
            Looper.prepare();

            // Runs off the UI thread; each entry is a map whose "name" and "values" keys the
            // adapter reads.
            tableRows = dbReader.getColumns(tableName, 500);

            // mainHandler was created in setUp on the UI thread, so this runnable and all of its
            // view work run there.
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (destroyed) return;
                    init();
                    setSupportProgressBarVisibility(false);
                    progressDialog.dismiss();
                    pagerAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    /**
     * The layout is set only after the data arrives, so until then the window shows just the
     * progress dialog. The adapter keeps the same list reference as tableRows.
     */
    private void init() {
        setContentView(R.layout.sqlite_table_viewer);

        pagerAdapter = new TablePagerAdapter(getSupportFragmentManager(), tableRows);

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);

        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setOnPageChangeListener(pageChangeListener);
    }

    public static SqliteTableViewer getInstance() {
        return instance;
    }

    private static Handler mainHandler;

    /**
     * Order matters: mainHandler must exist before loadThread starts, because the worker posts to
     * it as soon as the read returns.
     */
    private void setUp() {
        mainHandler = new Handler();
        tableFragments = new HashMap<String, ColumnFragment>();
        selectedRow = 0;
        instance = this;

        Bundle b = getIntent().getExtras();
        database = new File(b.getString("database"));
        tableName = b.getString("table");

        setSupportProgressBarVisibility(true);

        getSupportActionBar().setTitle(database.getName());
        getSupportActionBar().setSubtitle(tableName);

        dbReader = new SqliteReader(database);

        progressDialog = new AlertDialog.Builder(this)
                .setProgressText(R.string.loading)
                .show();

        // loadThread is a single Thread field, so it can be started only once per activity
        // instance.
        loadThread.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and before any content view is
        // set.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setUp();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * FragmentPagerAdapter keeps created fragments in the FragmentManager, so getItem runs only
     * for positions that have no fragment yet.
     */
    class TablePagerAdapter extends FragmentPagerAdapter {
        private List<HashMap<String, Object>> rows;

        public TablePagerAdapter(FragmentManager fm, List<HashMap<String, Object>> rows) {
            super(fm);
            this.rows = rows;
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles show the entry's "name" in upper case; a null name throws here.
            String name = (String) rows.get(position).get("name");
            name = name.toUpperCase();

            return name;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page fragment receives its table name, its values array and its pager position.
            return ColumnFragmentFactory.create((String) rows.get(position).get("name"), (String[]) rows.get(position).get("values"), position);
        }
    }

}
