// Stand-in for ActionBarSherlock's Menu: the platform menu the AppCompat activity is given.
package com.actionbarsherlock.view;

public class Menu {

    public final android.view.Menu menu;

    public Menu(android.view.Menu menu) {
        this.menu = menu;
    }

    public MenuItem findItem(int id) {
        android.view.MenuItem item = menu.findItem(id);
        return item == null ? null : new MenuItem(item);
    }
}
