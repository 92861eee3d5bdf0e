/*
 * Builds an UpdatesContent as its view and exposes it to other code through getUpdates.
 */
package com.valdaza.apps.rom.installer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.valdaza.apps.rom.installer.updates.UpdatesContent;

public class UpdatesFragment extends Fragment {

    private UpdatesContent updates;

    /**
     * Returns null until onCreateView has run, and a new UpdatesContent each time the view is
     * recreated.
     */
    public UpdatesContent getUpdates() {
        return updates;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        updates = new UpdatesContent(getActivity(), inflater, container);
        return updates.getRootView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
