// Stand-in for ViewPagerIndicator's TitlePageIndicator, which no registry serves: the pages'
// titles in a row, the current one bold and (with the Underline style) underlined.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

public class TitlePageIndicator extends LinearPageIndicator {

    public enum IndicatorStyle { None, Triangle, Underline }

    private IndicatorStyle style = IndicatorStyle.None;

    public TitlePageIndicator(Context context) {
        this(context, null);
    }

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFooterIndicatorStyle(IndicatorStyle style) {
        this.style = style;
    }

    @Override
    protected View createItem(PagerAdapter adapter, int position) {
        TextView title = new TextView(getContext());
        title.setText(adapter.getPageTitle(position));
        title.setGravity(Gravity.CENTER);
        title.setPadding(8, 16, 8, 16);
        return title;
    }

    @Override
    protected void showSelected(View item, boolean selected) {
        TextView title = (TextView) item;
        title.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        // Only Underline changes the look; Triangle draws nothing here, unlike the library, which
        // draws a triangle under the current title.
        boolean underline = selected && style == IndicatorStyle.Underline;
        title.setPaintFlags(underline ? title.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG
                : title.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
    }
}
