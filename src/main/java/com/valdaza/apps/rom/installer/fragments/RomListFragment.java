/*
 * Hosts the recovery list view. It reuses the static RecoveryListView.recoveries list when it
 * already holds entries, and it reloads when the list is null or empty. A refresh updates only the
 * banner, resuming reloads the list if it has changed, and destroying the fragment stops any
 * progress the view is showing.
 */
package com.valdaza.apps.rom.installer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.valdaza.apps.rom.installer.content.RecoveryListView;

public class RomListFragment extends Fragment implements Refreshable {

    /**
     * Assigned in onCreateView. refresh, onResume and onDestroy all use it afterwards.
     */
    private RecoveryListView romListView;

    @Override
    public void refresh() {
        romListView.updateBannerVisibility();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        romListView = new RecoveryListView(getActivity(), inflater, container);
        // The static list outlives this fragment, so a new fragment can show cached entries
        // without fetching them again.
        if (RecoveryListView.recoveries == null || RecoveryListView.recoveries.isEmpty()) {
            romListView.reload();
        } else {
            romListView.showRecoveryList();
        }
        return romListView.getRootView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        romListView.stopProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreateView.
        romListView.refreshIfChanged();
    }
}
