/*
 * Hosts the flash screen by handing view construction to a RomListContent and forwarding lifecycle
 * events to it: onCreateView builds and loads it, onResume refreshes its settings, onDestroy
 * clears its scroll position, and refresh updates its network banner.
 */
package com.valdaza.apps.rom.installer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.valdaza.apps.rom.installer.content.RomListContent;

public class FlashFragment extends Fragment implements Refreshable {

    public RomListContent flashContent;

    @Override
    public void refresh() {
        // Only valid after onCreateView has assigned flashContent; before that the field is null.
        flashContent.updateNetworkBanner();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Create the ROM list content
        flashContent = new RomListContent(getActivity(), inflater, container);

        // A non-null static manifest list means a list was loaded before, so the saved scroll
        // position is restored ahead of loading again.
        if (RomListContent.manifests != null) {
            flashContent.scrollToSavedPosition();
        }

        // Load and show the manifests
        flashContent.loadManifests();

        // Return the root view
        return flashContent.getRootView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        flashContent.resetScrollPosition();
    }

    @Override
    public void onResume() {
        super.onResume();
        flashContent.refreshSettings();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
