// Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu), which no registry serves.
// Written from the project's calls, on androidx DrawerLayout: the menu is a drawer at the start.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

public class SlidingMenu extends DrawerLayout {

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    private View menu;
    private int behindOffset = -1;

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
        int width = behindOffset < 0 ? (int) (280 * getResources().getDisplayMetrics().density)
                : getResources().getDisplayMetrics().widthPixels - behindOffset;
        addView(view, new LayoutParams(width, LayoutParams.MATCH_PARENT, Gravity.START));
    }

    public View getMenu() {
        return menu;
    }

    public static final int LEFT = 0;
    public static final int LEFT_RIGHT = 2;

    public interface OnClosedListener {
        void onClosed();
    }

    private View secondaryMenu;

    /** LEFT: only the menu; LEFT_RIGHT: the secondary menu opens from the right edge too. */
    public void setMode(int mode) {
        if (secondaryMenu != null)
            setDrawerLockMode(mode == LEFT_RIGHT ? LOCK_MODE_UNLOCKED : LOCK_MODE_LOCKED_CLOSED, secondaryMenu);
    }

    public void setSecondaryMenu(View view) {
        if (secondaryMenu != null) removeView(secondaryMenu);
        secondaryMenu = view;
        int width = (int) (280 * getResources().getDisplayMetrics().density);
        addView(view, new LayoutParams(width, LayoutParams.MATCH_PARENT, Gravity.END));
    }

    public void setSecondaryShadowDrawable(int resId) {
        setDrawerShadow(resId, Gravity.END);
    }

    public void setOnClosedListener(final OnClosedListener listener) {
        addDrawerListener(new SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                listener.onClosed();
            }
        });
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

    /** The width of the content left showing beside the open menu. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        if (menu != null) menu.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels - behindOffset;
    }

    public void setShadowDrawable(int resId) {
        setDrawerShadow(resId, Gravity.START);
    }

    /** The drawer sizes its shadow from the drawable itself. */
    public void setShadowWidthRes(int resId) {
    }

    /** The drawer slides the menu in whole, without parallax. */
    public void setBehindScrollScale(float scale) {
    }

    /** The drawer shows the menu without fading it in. */
    public void setFadeDegree(float degree) {
    }

    /** Where a swipe may open the menu: the edge (margin), anywhere (full screen) or nowhere. */
    public void setTouchModeAbove(int mode) {
        setDrawerLockMode(mode == TOUCHMODE_NONE ? LOCK_MODE_LOCKED_CLOSED : LOCK_MODE_UNLOCKED);
    }
}
