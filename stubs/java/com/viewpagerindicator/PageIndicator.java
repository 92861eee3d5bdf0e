// Stand-in for ViewPagerIndicator (com.viewpagerindicator), which no registry serves for androidx:
// only the members the project calls.
package com.viewpagerindicator;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    /** Follows the pager's pages. */
    void setViewPager(ViewPager view);
}
