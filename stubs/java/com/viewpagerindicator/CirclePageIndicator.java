// Stand-in for ViewPagerIndicator's CirclePageIndicator, which no registry serves: one dot per
// page, the current one filled.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

public class CirclePageIndicator extends LinearPageIndicator {

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createItem(PagerAdapter adapter, int position) {
        View dot = new View(getContext());
        dot.setMinimumHeight((int) (12 * getResources().getDisplayMetrics().density));
        return dot;
    }

    @Override
    protected void showSelected(View item, boolean selected) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        // Colours are fixed here, unlike the library's indicator, which takes fill and page
        // colours from attributes or setters.
        circle.setColor(selected ? 0xffffffff : 0x66ffffff);
        item.setBackground(circle);
    }
}
