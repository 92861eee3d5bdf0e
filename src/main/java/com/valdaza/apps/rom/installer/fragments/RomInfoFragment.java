/*
 * Shows the details of one ROM manifest: the manifest travels in the fragment's argument bundle,
 * onCreateView reads it back and passes it to a RomDetailsView, and onDestroy clears that view's
 * cached icon.
 */
package com.valdaza.apps.rom.installer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.valdaza.apps.rom.installer.activities.RomDetailsActivity;
import com.valdaza.apps.rom.installer.content.RomDetailsView;
import com.valdaza.apps.rom.installer.manifests.types.RomManifestInfo;

public class RomInfoFragment extends Fragment {

	private RomManifestInfo manifest;
	private RomDetailsView manifestContent;

	public RomInfoFragment() {
	}

	/**
	 * Storing the manifest as a serializable argument rather than a field lets it survive the
	 * framework recreating the fragment through the empty constructor.
	 */
	public RomInfoFragment(RomManifestInfo manifest) {
		Bundle args = new Bundle();
		args.putSerializable(RomDetailsActivity.EXTRA_MANIFEST_INFO, manifest);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		manifest = (RomManifestInfo) getArguments().getSerializable(RomDetailsActivity.EXTRA_MANIFEST_INFO);
		manifestContent = new RomDetailsView(getActivity(), inflater, container);
		manifestContent.setRomInfo(manifest);
		return manifestContent.getRootView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		manifestContent.clearCachedIcon();
	}
}
