/*
 * Wraps a BackupList helper in a fragment. The helper is built and loaded when the view is
 * created, and it is detached when the fragment is destroyed. Refreshing only hides its bottom
 * bar.
 */
package com.valdaza.apps.rom.installer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.valdaza.apps.rom.installer.content.BackupList;

public class BackupListFragment extends Fragment implements Refreshable {

    /**
     * Created in onCreateView, so refresh and onDestroy assume a view has already been built.
     */
    private BackupList backupList;

    @Override
    public void refresh() {
        backupList.hideBottomBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        backupList = new BackupList(getActivity());
        backupList.reloadBackups(false);
        return backupList.getView();
    }

    @Override
    public void onDestroy() {
        // Detaches the helper before the fragment finishes its own teardown.
        backupList.onDetach();
        super.onDestroy();
    }
}
