// Stand-in for ViewPagerIndicator (com.viewpagerindicator), which no registry serves.
// The shared part of its indicators here: one child view per page, the current one selected;
// the indicator is the pager's change listener and passes the events on.
package com.viewpagerindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

abstract class LinearPageIndicator extends LinearLayout implements PageIndicator {

    private ViewPager pager;
    private ViewPager.OnPageChangeListener listener;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    LinearPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    protected abstract View createItem(PagerAdapter adapter, int position);

    protected abstract void showSelected(View item, boolean selected);

    @Override
    public void setViewPager(ViewPager view) {
        pager = view;
        pager.setOnPageChangeListener(this);
        // Unlike the library, whose indicators throw IllegalStateException for a pager with no
        // adapter, a null adapter here just leaves no items.
        if (pager.getAdapter() != null) pager.getAdapter().registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    @Override
    public void setCurrentItem(int item) {
        // There is no bound-pager check here: the library throws IllegalStateException, while this
        // stub fails with a NullPointerException.
        pager.setCurrentItem(item);
        select(item);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            final int position = i;
            View item = createItem(adapter, i);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(position);
                }
            });
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) showSelected(getChildAt(i), i == position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
        if (listener != null) listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) listener.onPageScrollStateChanged(state);
    }
}
