/*
 * Wraps a RomInstallQueue view: each new view starts from a cleared queue, and the queue is
 * released before the fragment finishes being destroyed.
 */
package com.valdaza.apps.rom.installer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.valdaza.apps.rom.installer.content.RomInstallQueue;

public class RomQueueFragment extends Fragment {

	private RomInstallQueue queue;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		queue = new RomInstallQueue(getActivity(), inflater, container);
		// Every new view starts from an emptied queue; the chained getRootView supplies the
		// fragment's view.
		return queue.clearQueue().getRootView();
	}

	@Override
	public void onDestroy() {
		queue.release();
		super.onDestroy();
	}

}
