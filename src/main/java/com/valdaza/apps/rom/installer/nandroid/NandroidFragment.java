/*
 * Builds one page of the backup viewer. A page titled exactly "Files" gets an archive file browser
 * over the activity's tarball, and any other title gets the app list from NandroidFileView. Both
 * read tarball and files from the hosting NandroidActivity. The title survives re-creation through
 * the saved state bundle.
 */
package com.valdaza.apps.rom.installer.nandroid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jrummyapps.rominstaller.R;

import java.io.File;

public class NandroidFragment extends Fragment {
	private String title;

	/**
	 * Static, so it holds the browser from the most recent "Files" page and is replaced each time
	 * such a page builds its view.
	 */
	public static ArchiveFileBrowser fileBrowser;

	public static NandroidFragment newInstance(String title) {
		NandroidFragment fragment = new NandroidFragment();
		fragment.title = title;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("NandroidFragment:TITLE")) {
				title = savedInstanceState.getString("NandroidFragment:TITLE");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup view;
		// title must already be set, by newInstance or the saved state, or this throws.
		if (title.equals("Files")) {
			view = (ViewGroup) inflater.inflate(R.layout.e, null);
			
			final NandroidActivity activity = (NandroidActivity) getActivity();
			
			fileBrowser = new ArchiveFileBrowser(activity, view, activity.tarball);

			fileBrowser.setFileList(activity.files);

			// (no setEditingEnabled: the archive browser never edits) fileBrowser.setEditingEnabled(false);

			fileBrowser.setShowRootMenu(false);

			String rootDir = File.separator;
			String name = activity.tarball.getName();
			// Archives whose name starts with "system" open at /system instead of the root.
			if (name.startsWith("system")) {
				rootDir = "/system";
			}
			
			fileBrowser.navigateTo(rootDir);
		} else {
			view = (ViewGroup) inflater.inflate(R.layout.n, null);
			
			NandroidActivity activity = (NandroidActivity) getActivity();
			
			new NandroidFileView(activity, view, activity.tarball).loadFiles(activity.files);
		}
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("NandroidFragment:TITLE", title);
	}
}
