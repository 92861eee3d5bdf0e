package com.valdaza.apps.screenshots;

import android.os.Bundle;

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
  private PageIndicator vpi;
  
  /**
   * Reads the URL list, the optional image bytes and the start position from the intent extras.
   * Any failure finishes the activity instead of showing a partial pager.
   */
  public void onCreate(Bundle paramBundle)
  {
    Bundle extras = getIntent().getExtras();
    // A window feature must be requested before super.onCreate and setContentView add content, so
    // this check comes first.
    if ((extras != null) && (extras.getBoolean("show_as_dialog_activity"))) {
      requestWindowFeature(1);
    }
    super.onCreate(paramBundle);
    setContentView(R$layout.screenshotViewerLayout);
    try
    {
      // If the extras or the URL array are missing, the NullPointerException is caught below and
      // the activity finishes.
      String[] arrayOfString = extras.getStringArray("screenshot_urls");
      byte[][] arrayOfByte = new byte[arrayOfString.length][];
      for (int i = 0; i < arrayOfString.length; i++) {
        // Image bytes are looked up with each URL as the key. A missing key leaves a null entry,
        // and that fragment then loads from the URL.
        arrayOfByte[i] = extras.getByteArray(arrayOfString[i]);
      }
      int j = extras.getInt("screenshot_position");
      this.adapter = new ScreenshotPagerAdapter(getSupportFragmentManager(), arrayOfString, arrayOfByte);
      this.viewPager = ((ViewPager)findViewById(R$id.viewPagerId));
      this.viewPager.setAdapter(this.adapter);
      this.vpi = ((CirclePageIndicator)findViewById(R$id.circlePageIndicatorId));
      this.vpi.setViewPager(this.viewPager);
      // ViewPager clamps an out-of-range position to the nearest page.
      this.viewPager.setCurrentItem(j);
      // Keeps two pages on each side of the current page alive.
      this.viewPager.setOffscreenPageLimit(2);
      return;
    }
    catch (NullPointerException localNullPointerException)
    {
      finish();
      return;
    }
    catch (Exception localException)
    {
      finish();
    }
  }
  
  /**
   * urls and iconBytes are parallel arrays of equal length, so index i of one always matches index
   * i of the other.
   */
  private class ScreenshotPagerAdapter
    extends FragmentPagerAdapter
  {
    private byte[][] iconBytes;
    private String[] urls;
    
    public ScreenshotPagerAdapter(FragmentManager paramFragmentManager, String[] paramArrayOfString, byte[][] paramArrayOfByte)
    {
      super(paramFragmentManager);
      this.urls = paramArrayOfString;
      this.iconBytes = paramArrayOfByte;
    }
    
    public int getCount()
    {
      return this.urls.length;
    }
    
    public Fragment getItem(int paramInt)
    {
      return ScreenshotFragment.newInstance(this.urls[paramInt], this.iconBytes[paramInt]);
    }
  }
}
