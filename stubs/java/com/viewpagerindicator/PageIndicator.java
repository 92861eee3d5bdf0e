// Stand-in for ViewPagerIndicator (com.viewpagerindicator), served only as an apklib built on the
// old support library. Written from the project's calls, on androidx ViewPager.
package com.viewpagerindicator;

import androidx.viewpager.widget.ViewPager;

/** An indicator bound to a ViewPager, passing page changes on to a listener. */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
