/*
 * Creates the hub's page fragments and, when each page's view is built, the controller that runs
 * it: tasks at position 1, installed apps at 0 and backups at any other position. Those
 * controllers are kept in static fields so the hub can reach them. Each field is null until its
 * page view exists and is replaced whenever that view is rebuilt.
 */
package lib.core.apps.manager.ui.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jrummyapps.rominstaller.R;

import lib.core.apps.manager.ui.lists.AppListFragment;
import lib.core.apps.manager.ui.lists.BackupListFragment;
import lib.core.apps.tools.tasks.ui.TaskList;

/** The hub's pages (apps, tasks, backups by position) and their live list controllers. */
public class PageFragments {

    public interface PageViewCallback {
        void onPageViewCreated(View view, int position);
    }

    private static AppListFragment appList;
    private static TaskList taskList;
    private static BackupListFragment backupList;

    public static AppListFragment getAppListFragment() {
        return appList;
    }

    public static TaskList getTaskList() {
        return taskList;
    }

    public static BackupListFragment getBackupListFragment() {
        return backupList;
    }

    /**
     * Title and position go in the arguments so they survive the fragment being re-created. The
     * callback is a plain field and does not.
     */
    public static Fragment newPage(PageViewCallback callback, String title, int position) {
        Page page = new Page();
        page.callback = callback;
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("position", position);
        page.setArguments(args);
        return page;
    }

    public static class Page extends Fragment {

        PageViewCallback callback;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            int position = getArguments().getInt("position");
            View view;
            // Position 1 uses the task layout. Every other position shares the app list layout and
            // picks its controller by position.
            if (position == 1) {
                view = inflater.inflate(R.layout.task_manager, container, false);
                taskList = new TaskList(getActivity(), (ViewGroup) view);
            } else {
                view = inflater.inflate(R.layout.app_list, container, false);
                if (position == 0) appList = new AppListFragment(getActivity(), view);
                else backupList = new BackupListFragment(getActivity(), view);
            }
            // The callback is null on a page the system re-created from saved state, hence the
            // check.
            if (callback != null) callback.onPageViewCreated(view, position);
            return view;
        }
    }
}
