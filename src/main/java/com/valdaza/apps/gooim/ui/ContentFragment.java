package com.valdaza.apps.gooim.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * The Goo screen's content frame. The shown fragment is reachable through {@link #instance}, so
 * the activity can offer it Back first.
 */
public class ContentFragment extends Fragment {

	public static ContentFragment instance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (instance == this) instance = null;
	}

	/** True when Back was used here; the content keeps no pages of its own to go back through. */
	public boolean handleBack() {
		return false;
	}
}
