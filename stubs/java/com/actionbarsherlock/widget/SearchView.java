// Stand-in for ActionBarSherlock's SearchView: AppCompat's SearchView (its OnQueryTextListener,
// setSearchableInfo and setIconifiedByDefault are the ones the code calls).
package com.actionbarsherlock.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SearchView extends androidx.appcompat.widget.SearchView {

    public SearchView(Context context) {
        super(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
