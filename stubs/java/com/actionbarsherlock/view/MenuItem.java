// Stand-in for ActionBarSherlock's MenuItem: a platform (AppCompat) menu item.
package com.actionbarsherlock.view;

import android.view.View;

public class MenuItem {

    public final android.view.MenuItem item;

    public MenuItem(android.view.MenuItem item) {
        this.item = item;
    }

    public int getItemId() {
        return item.getItemId();
    }

    public View getActionView() {
        return item.getActionView();
    }
}
