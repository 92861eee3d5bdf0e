/*
 * Full-screen pager of screenshots that is driven by intent extras. "screenshot_urls" lists the
 * URLs, each URL is also the key of an optional byte-array extra holding that image's bytes, and
 * "screenshot_position" selects the first page shown. onCreate builds an adapter that creates one
 * ScreenshotFragment per URL, binds a circle page indicator to the pager, and jumps to the chosen
 * page. Missing extras cause an exception inside the try block, and the activity then finishes
 * instead of showing an empty pager.
 */
package com.valdaza.apps.screenshots;

import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

public class ScreenshotViewer
  extends AppCompatActivity
{
  private ScreenshotViewer.ScreenshotPagerAdapter adapter;
  private ViewPager viewPager;
  private PageIndicator pageIndicator;
  
  public void onCreate(Bundle savedInstanceState)
  {
    Bundle extras = getIntent().getExtras();
    // The no-title feature has to be requested before the content view is set, so this runs ahead
    // of super.onCreate and setContentView.
    if ((extras != null) && (extras.getBoolean("show_as_dialog_activity"))) {
      requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
    super.onCreate(savedInstanceState);
    setContentView(R$layout.screenshotViewerLayout);
    try
    {
      String[] urls = extras.getStringArray("screenshot_urls");
      // This array runs parallel to urls: iconBytes[i] belongs to urls[i], and an entry is null
      // when no extra is keyed by that URL.
      byte[][] iconBytes = new byte[urls.length][];
      for (int i = 0; i < urls.length; i++) {
        iconBytes[i] = extras.getByteArray(urls[i]);
      }
      int position = extras.getInt("screenshot_position");
      this.adapter = new ScreenshotPagerAdapter(getSupportFragmentManager(), urls, iconBytes);
      this.viewPager = ((ViewPager)findViewById(R$id.viewPagerId));
      this.viewPager.setAdapter(this.adapter);
      this.pageIndicator = ((CirclePageIndicator)findViewById(R$id.circlePageIndicatorId));
      // The indicator is bound only after the pager has its adapter, because the indicator reads
      // its page count from that adapter.
      this.pageIndicator.setViewPager(this.viewPager);
      this.viewPager.setCurrentItem(position);
      // Keeps up to two pages on each side of the current one alive.
      this.viewPager.setOffscreenPageLimit(2);
      return;
    }
    catch (NullPointerException e)
    {
      // A null extras bundle or a missing URL array ends up here and closes the activity.
      finish();
      return;
    }
    catch (Exception e)
    {
      finish();
    }
  }
  
  /**
   * Holds the parallel URL and byte arrays; the page count is the number of URLs, and getItem
   * builds a new fragment when the pager asks for a page it does not already hold.
   */
  private class ScreenshotPagerAdapter
    extends FragmentPagerAdapter
  {
    private byte[][] iconBytes;
    private String[] urls;
    
    public ScreenshotPagerAdapter(FragmentManager fragmentManager, String[] urls, byte[][] iconBytes)
    {
      super(fragmentManager);
      this.urls = urls;
      this.iconBytes = iconBytes;
    }
    
    public int getCount()
    {
      return this.urls.length;
    }
    
    public Fragment getItem(int position)
    {
      return ScreenshotFragment.newInstance(this.urls[position], this.iconBytes[position]);
    }
  }
}
