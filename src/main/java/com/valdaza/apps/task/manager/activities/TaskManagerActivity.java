/*
 * Shows a task list inside a sliding-menu activity whose behind panel holds a list panel, a task
 * menu and a sliding panel, all built on one inflated layout. onCreate requests progress window
 * features before super.onCreate, sets the content, builds the menu, creates the TaskList,
 * attaches listeners and starts loading; the load listener drives the window progress bar and
 * clears the list's loading flag at the end. Task changes rebuild the options menu, and list
 * changes refresh the panel. Menu items and activity results go to the TaskList first, while
 * pause, resume and destroy reach it after the superclass.
 */
package com.valdaza.apps.task.manager.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.task.manager.types.Task;
import com.valdaza.apps.task.manager.util.TaskLoader;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import lib.apps.common.tasks.manager.views.SlidingPanel;
import lib.apps.common.tasks.manager.views.TaskList;
import lib.apps.common.tasks.manager.views.TaskListPanel;
import lib.apps.common.tasks.manager.views.TaskMenu;

import java.util.List;

public class TaskManagerActivity extends SlidingFragmentActivity {

    private TaskList taskList;
    private TaskListPanel taskListPanel;
    private TaskMenu taskMenu;
    private SlidingPanel slidingPanel;

    private TaskList.TaskChangeListener taskChangeListener = new TaskList.TaskChangeListener() {
        @Override
        public void onTaskChanged() {
            // Causes onCreateOptionsMenu to run again, so TaskList re-adds its items for the
            // changed task.
            invalidateOptionsMenu();
        }
    };

    private TaskList.TaskListListener taskListListener = new TaskList.TaskListListener() {
        @Override
        public void onTaskListChanged() {
            // taskListPanel already exists here because onCreate calls setupSlidingMenu before the
            // TaskList, and therefore this listener, is created.
            taskListPanel.refresh();
        }
    };

    private TaskLoader.LoadListener loadListener = new TaskLoader.LoadListener() {

        @Override
        public void onLoadCount(int totalCount) {
        }

        @Override
        public void onStart() {
            setSupportProgressBarVisibility(true);
        }

        @Override
        public void onLoadProgress(int totalCount, int numLoaded, Task task) {
            // For example, 37 of 50 loaded gives 0.74, then 74 after truncation, and 7400 is
            // passed on; the percent is scaled by 100 a second time before use.
            double percent = (double) numLoaded / (double) totalCount;
            int progress = (int) (percent * 100d);
            setSupportProgress(progress * 100);
        }

        @Override
        public void onLoadFinished(List<Task> results) {
            setSupportProgressBarVisibility(false);
            // The bar is hidden and the loading flag cleared only here; the results list itself is
            // not used by this activity.
            taskList.setLoading(false);
        }
    };

    /**
     * Must run after both the sliding menu and the TaskList exist, since it uses objects from
     * each.
     */
    private void setupDefaults() {
        taskMenu.initialize();

        slidingPanel.setup();

        // Initially refresh the task list panel if the default list has been created
        boolean initialized = taskList.getSettings().getBoolean(taskList.getPrefix() +
                "__created_default_ignore_list", false);
        if (initialized) {
            taskListPanel.refresh();
        }
    }

    private void setupSlidingMenu() {
        View menu = View.inflate(this, R.layout.task_sliding_menu, null);
        taskListPanel = new TaskListPanel(this, menu);
        taskMenu = new TaskMenu(this, menu);
        slidingPanel = new SlidingPanel(this, menu);

        setSlidingActionBarEnabled(true);
        // The inflated menu becomes the content behind the sliding layer; the three helpers above
        // all work on this same view.
        setBehindContentView(menu);

        setSlidingActionBarEnabled(true);
        SlidingMenu sm = getSlidingMenu();
        sm.setShadowWidthRes(R.dimen.task_shadow_width);
        sm.setShadowDrawable(R.drawable.task_shadow);
        sm.setBehindOffsetRes(R.dimen.task_behind_offset);
        // The behind view scrolls at a quarter of the above view's speed, and the menu can be
        // dragged open from anywhere on the screen.
        sm.setBehindScrollScale(0.25f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        // The home arrow enabled here is the item that onOptionsItemSelected turns into toggle().
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        DetectTouchUtils.activityOnTouch("com.jeremyfeinstein.slidingmenu", ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // TaskList gets first claim on results, and only unclaimed ones reach the superclass.
        if (taskList.handleActivityResult(requestCode, resultCode, data))
            return;
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and setContentView, or the
        // request fails; they back the progress calls made by loadListener.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_manager);
        // Must precede TaskList creation and loading, because the list listener and setupDefaults
        // use taskListPanel.
        setupSlidingMenu();
        taskList = new TaskList(this, "main_task_list");
        taskList.setTaskChangeListener(taskChangeListener);
        taskList.setTaskListListener(taskListListener);
        loadTasks();
        setupDefaults();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The TaskList's items go into the menu before the superclass adds its own.
        taskList.addMenuItems(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        taskList.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items the TaskList handles stop here; the home item opens or closes the sliding menu.
        if (taskList.handleMenuItem(item))
            return true;
        switch (item.getItemId()) {
            case android.R.id.home:
                toggle();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        taskList.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        taskList.resume();
    }

    public void loadTasks() {
        // Each call reuses loadListener, so a reload shows the progress bar again.
        taskList.load(loadListener);
    }
}
