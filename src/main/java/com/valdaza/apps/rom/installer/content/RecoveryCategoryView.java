/*
 * Builds the drawer's single-choice list of the five main-screen tabs and turns a pick into a new
 * fragment for the listener. The chosen position is kept in a static field, so it outlives the
 * view when the activity is rebuilt. A new instance whose content frame is already filled only
 * re-checks that row, while an empty frame opens tab 0. Picking the tab already shown, with a
 * fragment present, calls onTabReselected instead of making a new fragment.
 */
package com.valdaza.apps.rom.installer.content;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.rom.installer.fragments.BackupListFragment;
import com.valdaza.apps.rom.installer.fragments.FlashFragment;
import com.valdaza.apps.rom.installer.fragments.RomListFragment;
import com.valdaza.apps.rom.installer.fragments.RomQueueFragment;
import com.valdaza.apps.rom.installer.fragments.UpdatesFragment;

/**
 * The drawer's list of the main screen's tabs. Picking a tab hands its fragment to the listener;
 * the first tab opens when the content frame is still empty.
 */
public class RecoveryCategoryView {

    public interface CategoryListener {
        void onTabSelected(Fragment fragment);

        void onTabReselected();
    }

    private static final int[] TITLES = {
            R.string.tab_rom_list, R.string.tab_install_queue, R.string.tab_recoveries,
            R.string.tab_backups, R.string.tab_updates
    };

    /**
     * Static and shared by every instance in the process; it starts at 0 until a different tab is
     * picked.
     */
    private static int selectedTab;

    private final Activity activity;
    private final CategoryListener listener;
    private final ListView listView;

    public RecoveryCategoryView(Activity activity, CategoryListener listener) {
        this.activity = activity;
        this.listener = listener;
        String[] titles = new String[TITLES.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = activity.getString(TITLES[i]);
        }
        listView = new ListView(activity);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_activated_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectTab(position);
            }
        });
        // The activity must be a FragmentActivity for this cast. After a recreation the frame
        // still holds the restored fragment, so only the checked row needs restoring.
        boolean empty = ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.content_frame) == null;
        if (empty) {
            selectTab(0);
        } else {
            listView.setItemChecked(selectedTab, true);
        }
    }

    public View getView() {
        return listView;
    }

    private void selectTab(int position) {
        listView.setItemChecked(position, true);
        // Example: tab 2 is shown and the user taps tab 2 again, so selectedTab is 2 and the frame
        // holds a fragment; the listener hears onTabReselected and nothing is rebuilt. With an
        // empty frame a fragment is made even for the same position, which is how the
        // constructor's selectTab(0) works on first start while selectedTab is already 0.
        if (position == selectedTab && ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.content_frame) != null) {
            listener.onTabReselected();
            return;
        }
        selectedTab = position;
        listener.onTabSelected(createFragment(position));
    }

    // The tabs' fragments, in TITLES' order. Each pick makes the tab anew: FragmentProvider's
    // static fragments would be handed from one main screen to the next.
    private static Fragment createFragment(int position) {
        // Positions follow TITLES' indexes; the default branch covers position 4.
        switch (position) {
            case 0: return new FlashFragment();
            case 1: return new RomQueueFragment();
            case 2: return new RomListFragment();
            case 3: return new BackupListFragment();
            default: return new UpdatesFragment();
        }
    }
}
