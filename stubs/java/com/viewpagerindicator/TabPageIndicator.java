// Stand-in for ViewPagerIndicator's TabPageIndicator (apklib only, see PageIndicator): one tab per
// page, titled by the adapter's page title; a tap selects the page.
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

public class TabPageIndicator extends LinearPageIndicator {

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createItem(PagerAdapter adapter, int position) {
        TextView tab = new TextView(getContext());
        tab.setText(adapter.getPageTitle(position));
        tab.setPadding(24, 16, 24, 16);
        return tab;
    }

    @Override
    protected void showSelected(View item, boolean selected) {
        item.setSelected(selected);
    }
}
