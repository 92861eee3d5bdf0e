// Stand-in for SlidingMenu's SlidingActivity, which no registry serves.
// Written from the project's calls: the activity of SlidingFragmentActivity here.
package com.jeremyfeinstein.slidingmenu.lib.app;

public class SlidingActivity extends SlidingFragmentActivity {
}
