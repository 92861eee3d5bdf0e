package com.valdaza.apps.screenshots;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valdaza.apps.util.download.ExampleHosts;

public class ScreenshotFragment
  extends Fragment
{
  private DisplayImageOptions displayOptions;
  private boolean bitmapLoaded;
  protected ImageLoader imageLoader = ImageLoader.getInstance();
  
  /**
   * Converts dp to pixels using densityDpi / 160. The 160.0F keeps the division in float: at 240
   * dpi the factor is 1.5, where integer division would give 1.
   */
  public static float dpToPx(float paramFloat, Context paramContext)
  {
    Resources localResources = paramContext.getResources();
    DisplayMetrics localDisplayMetrics = localResources.getDisplayMetrics();
    return paramFloat * (localDisplayMetrics.densityDpi / 160.0F);
  }
  
  /**
   * Puts the URL and the possibly null bytes into the arguments bundle, so they are available
   * again when the fragment is recreated.
   */
  public static Fragment newInstance(String paramString, byte[] paramArrayOfByte)
  {
    ScreenshotFragment localScreenshotFragment = new ScreenshotFragment();
    Bundle localBundle = new Bundle();
    localBundle.putString("url", paramString);
    localBundle.putByteArray("icon_bytes", paramArrayOfByte);
    localScreenshotFragment.setArguments(localBundle);
    return localScreenshotFragment;
  }
  
  // Logs the call, then starts the activity unless the intent is null.
  private static void startActivitySafely(Fragment paramFragment, Intent paramIntent)
  {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V");
    if (paramIntent == null) {
      return;
    }
    paramFragment.startActivity(paramIntent);
  }
  
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    ViewGroup localViewGroup = (ViewGroup)paramLayoutInflater.inflate(R$layout.screenshotFragmentLayout, null);
    final ImageView imageView = (ImageView)localViewGroup.findViewById(R$id.imageViewId);
    final ProgressBar progressBar = (ProgressBar)localViewGroup.findViewById(R$id.progressBarId);
    String url = ExampleHosts.resolve(getArguments().getString("url"));
    final byte[] iconBytes = getArguments().getByteArray("icon_bytes");
    final Activity activity = getActivity();
    final String url2 = url;
    // These caps are 480 by 640 dp. At 480 dpi they become 1440 by 1920 px, so a 1080 by 1920
    // screen keeps its own size. At 160 dpi the caps are 480 by 640 px.
    int i = (int)dpToPx(48.0F * 10.0F, getActivity());
    int j = (int)dpToPx(64.0F * 10.0F, getActivity());
    int k = getResources().getDisplayMetrics().widthPixels;
    int m = getResources().getDisplayMetrics().heightPixels;
    if (k > i) {
      k = i;
    }
    if (m > j) {
      m = j;
    }
    imageView.getLayoutParams().height = m;
    imageView.getLayoutParams().width = k;
    imageView.setOnLongClickListener(new View.OnLongClickListener()
    {
      // When the bytes were decoded, they are written to a numbered file (0 to 4999) under the
      // app's external cache directory and opened from there. Otherwise the image loader's cached
      // file for the URL is opened. The long click is consumed in both cases.
      public boolean onLongClick(View paramAnonymousView)
      {
        if ((iconBytes != null) && (bitmapLoaded))
        {
          try
          {
            File localFile1 = Environment.getExternalStorageDirectory();
            String str2 = "Android/data/" + activity.getPackageName() + "/cache/";
            File localFile2 = new File(localFile1, str2);
            File localFile3 = new File(localFile2, String.valueOf(new Random().nextInt(5000)));
            if (!localFile2.exists()) {
              localFile2.mkdirs();
            }
            FileOutputStream localFileOutputStream = new FileOutputStream(localFile3);
            localFileOutputStream.write(iconBytes);
            localFileOutputStream.close();
            Intent localIntent1 = new Intent();
            localIntent1.setAction("android.intent.action.VIEW");
            Log.i("ScreenshotFragment", "cacheFile: " + imageLoader.getDiskCache().get(url2));
            localIntent1.setDataAndType(Uri.parse("file://" + localFile3.getPath()), "image/*");
            startActivitySafely(ScreenshotFragment.this, localIntent1);
          }
          catch (Exception localException1)
          {
            // Write or launch errors are only logged, and the click still counts as handled.
            localException1.printStackTrace();
          }
          return true;
        }
        Intent localIntent2 = new Intent();
        localIntent2.setAction("android.intent.action.VIEW");
        File localFile4 = imageLoader.getDiskCache().get(url2);
        if (localFile4 == null) {
          return true;
        }
        String str1 = localFile4.getPath();
        localIntent2.setDataAndType(Uri.parse("file://" + str1), "image/*");
        startActivitySafely(ScreenshotFragment.this, localIntent2);
        return true;
      }
    });
    // Reset here so that the long-click handler and the fallback below see only the result of this
    // decode.
    this.bitmapLoaded = false;
    if (iconBytes != null) {
      try
      {
        BitmapFactory.Options localOptions = new BitmapFactory.Options();
        // A sample size of 1 decodes at full resolution. inTempStorage supplies a 12288-byte
        // scratch buffer for decoding.
        localOptions.inSampleSize = 1;
        localOptions.inPurgeable = true;
        localOptions.inDither = false;
        localOptions.inInputShareable = true;
        byte[] arrayOfByte = new byte[12288];
        localOptions.inTempStorage = arrayOfByte;
        Bitmap localBitmap = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length, localOptions);
        // decodeByteArray returns null for undecodable data, which leaves bitmapLoaded false and
        // falls through to the URL load.
        if (localBitmap != null)
        {
          imageView.setVisibility(0);
          progressBar.setVisibility(8);
          imageView.setImageBitmap(localBitmap);
          this.bitmapLoaded = true;
        }
      }
      catch (OutOfMemoryError localOutOfMemoryError) {}catch (Exception localException) {}
    }
    if (!this.bitmapLoaded)
    {
      ImageLoader locald = this.imageLoader;
      Context localContext = getActivity();
      ImageLoaderConfiguration localE = ImageLoaderConfiguration.createDefault(localContext);
      locald.init(localE);
      DisplayImageOptions localC = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
      this.displayOptions = localC;
      imageLoader.displayImage(url, imageView, displayOptions, new ImageLoadingListener()
      {
        // The two callbacks that log "Failed" and "Cancelled" hide both the image and the progress
        // bar. One callback shows only the progress bar, and the other shows only the image.
        public void onLoadingFailed(String paramAnonymousString, View paramAnonymousView, FailReason paramAnonymousA)
        {
          imageView.setVisibility(8);
          progressBar.setVisibility(8);
          Log.i("ScreenshotFragment", "Failed loading " + url2 + " (" + paramAnonymousA + ")");
        }
        
        public void onLoadingStarted(String paramAnonymousString, View paramAnonymousView)
        {
          imageView.setVisibility(8);
          progressBar.setVisibility(0);
        }
        
        public void onLoadingComplete(String paramAnonymousString, View paramAnonymousView, Bitmap paramAnonymousBitmap)
        {
          imageView.setVisibility(0);
          progressBar.setVisibility(8);
        }
        
        public void onLoadingCancelled(String paramAnonymousString, View paramAnonymousView)
        {
          imageView.setVisibility(8);
          progressBar.setVisibility(8);
          Log.i("ScreenshotFragment", "Cancelled loading " + url2);
        }
      });
    }
    return localViewGroup;
  }
}
