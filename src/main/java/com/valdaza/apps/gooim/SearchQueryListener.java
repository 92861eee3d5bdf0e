package com.valdaza.apps.gooim;

import android.app.SearchManager;
import android.content.Intent;

import com.actionbarsherlock.widget.SearchView;

/**
 * The Goo search box: a submitted query goes to the screen's searchable activity (itself) as a
 * search intent.
 */
class SearchQueryListener implements SearchView.OnQueryTextListener {

	private final GooActivity activity;

	SearchQueryListener(GooActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		Intent in = new Intent(Intent.ACTION_SEARCH);
		in.setComponent(activity.getComponentName());
		in.putExtra(SearchManager.QUERY, query);
		activity.startActivity(in);
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}
}
