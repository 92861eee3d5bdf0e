package com.valdaza.file.manager;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that leaves a swipe alone when it starts inside one of the given horizontal scroll
 * views, so those scroll instead of the pages.
 */
public class CustomViewPager extends ViewPager {

    private int[] scrollViewIds = new int[0];

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewIds(int[] ids) {
        scrollViewIds = ids;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        for (int id : scrollViewIds) {
            View view = findViewById(id);
            Rect rect = new Rect();
            if (view != null && view.isShown() && view.getGlobalVisibleRect(rect)
                    && rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                return false;
            }
        }
        return super.onInterceptTouchEvent(event);
    }
}
