package com.valdaza.apps.task.manager.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.jrummyapps.rominstaller.R;
import lib.apps.common.tasks.manager.views.TaskList;

import java.util.ArrayList;
import java.util.List;

import wei.mark.standout.StandOutWindow;

public class FloatingTaskManager extends StandOutWindow {

        /**
         * Scales by densityDpi / DENSITY_DEFAULT (160). For example, at 320 dpi the factor is 2,
         * so 280 dp gives 560 px.
         */
        public static float dpToPixels(float dps, Context context) {
                return dps * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        }

        @Override
        protected Intent getHiddenNotificationIntent(int id) {
                return StandOutWindow.getShowIntent(this, getClass(), id);
        }

        /**
         * Notification message while the window is hidden.
         */
        @Override
        protected String getHiddenNotificationMessage(int id) {
                return "Click to restore";
        }

        /**
         * Notification title while the window is hidden.
         */
        @Override
        protected String getHiddenNotificationTitle(int id) {
                return getAppName() + " Hidden";
        }

        /**
         * Animation used when the window is hidden.
         */
        @Override
        protected Animation getHideAnimation(int id) {
                return AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
        }

        /**
         * Window size and minimum size, given in dp and scaled to pixels.
         */
        @Override
        protected LayoutParams getParams(int id, Window window) {
                // The int casts truncate the result. For example, 45 dp at 240 dpi is 67.5 px and
                // becomes 67.
                int width = (int) dpToPixels(280, this);
                int height = (int) dpToPixels(300, this);
                int minWidth = (int) dpToPixels(45, this);
                int minHeight = (int) dpToPixels(45, this);
                return new LayoutParams(id, width, height, LayoutParams.AUTO_POSITION, LayoutParams.AUTO_POSITION, minWidth, minHeight);
        }

        /**
         * Intent for the running notification; opens a window with a fresh id.
         */
        @Override
        protected Intent getPersistentNotificationIntent(int id) {
                return StandOutWindow.getShowIntent(this, getClass(), getUniqueId());
        }

        /**
         * Notification message while the window is running.
         */
        @Override
        protected String getPersistentNotificationMessage(int id) {
                return "Click to add a new " + getAppName();
        }

        /**
         * Notification title while the window is running.
         */
        @Override
        protected String getPersistentNotificationTitle(int id) {
                return getAppName() + " Running";
        }

        /**
         * Animation used when the window is shown again.
         */
        @Override
        protected Animation getShowAnimation(int id) {
                if (isExistingId(id)) {
                        return AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
                }
                return super.getShowAnimation(id);
        }

        /**
         * Style resource for the window.
         */
        @Override
        protected int getThemeStyle() {
                return R.style.TaskManagerWindow;
        }

        /**
         * Title of the window.
         */
        @Override
        protected String getTitle(int id) {
                return getAppName();
        }

        /**
         * Data sent from other windows is not expected and only logged.
         */
        @Override
        protected void onReceiveData(int id, int requestCode, Bundle data, Class<? extends StandOutWindow> fromCls, int fromId) {
                Log.d("MultiWindow", "Unexpected data received.");
        }

        /**
         * Inflates the task list into the window's frame.
         */
        @Override
        protected void createAndAttachView(int id, FrameLayout frameLayout) {
                // Inflate the task manager layout
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // With attachToRoot true, inflate returns the root, so taskView is frameLayout
                // itself and already holds the inflated children.
                ViewGroup taskView = (ViewGroup) inflater.inflate(R.layout.task_manager, frameLayout, true);

                // Set background color
                frameLayout.setBackgroundColor(0xff191919);

                // Create a new Task List and apply the view
                TaskList taskList = new TaskList(this, taskView);
                taskList.setFloatingWindow(true);
                taskList.load();
        }

        @Override
        protected int getAppIcon() {
                return android.R.drawable.ic_menu_add;
        }

        /**
         * Name shown in the window and notification titles.
         */
        @Override
        protected String getAppName() {
                return getString(R.string.task_manager_name);
        }

        /**
         * The window has no drop-down items.
         */
        @Override
        protected List<DropDownListItem> getDropDownItems(int id) {
                return new ArrayList<DropDownListItem>();
        }

        /**
         * Behavior flags of the window.
         */
        @Override
        protected int getFlags(int id) {
                // Flags are OR'd together, so each one must be a distinct bit for all of them to
                // take effect.
                return StandOutFlags.FLAG_DECORATION_SYSTEM | StandOutFlags.FLAG_BODY_MOVE_ENABLE
                        | StandOutFlags.FLAG_WINDOW_HIDE_ENABLE | StandOutFlags.FLAG_WINDOW_BRING_TO_FRONT_ON_TAP
                        | StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE | StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE
                        | StandOutFlags.FLAG_ADD_FUNCTIONALITY_DROP_DOWN_DISABLE
                                | StandOutFlags.FLAG_WINDOW_PINCH_RESIZE_ENABLE;
        }

        @Override
        protected int getHiddenIcon() {
                return android.R.drawable.ic_menu_info_details;
        }
}
