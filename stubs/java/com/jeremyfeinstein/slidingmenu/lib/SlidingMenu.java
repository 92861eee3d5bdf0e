// Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu), which no registry serves.
// Written from the project's calls, on androidx DrawerLayout: the menu is a drawer at the start.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

public class SlidingMenu extends DrawerLayout {

    private View menu;

    public SlidingMenu(Context context) {
        super(context);
    }

    public void setContent(View content) {
        if (content.getParent() != null) ((ViewGroup) content.getParent()).removeView(content);
        addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        if (menu != null) removeView(menu);
        menu = view;
        int width = (int) (280 * getResources().getDisplayMetrics().density);
        addView(view, new LayoutParams(width, LayoutParams.MATCH_PARENT, Gravity.START));
    }

    public View getMenu() {
        return menu;
    }

    public boolean isMenuShowing() {
        return menu != null && isDrawerOpen(menu);
    }

    public void showMenu() {
        if (menu != null) openDrawer(menu, false);
    }

    public void showContent() {
        if (menu != null) closeDrawer(menu, false);
    }

    public void toggle() {
        if (isMenuShowing()) showContent();
        else showMenu();
    }

    public void setSlidingEnabled(boolean enabled) {
        setDrawerLockMode(enabled ? LOCK_MODE_UNLOCKED : LOCK_MODE_LOCKED_CLOSED);
    }
}
