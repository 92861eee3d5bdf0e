/*
 * Shows one screenshot in a pager page. The fragment first tries to decode image bytes passed in
 * its arguments, and only when that yields no bitmap does it ask the shared ImageLoader to fetch
 * the URL. While that fetch runs, the load callbacks switch between the image and a progress bar.
 * A long press opens the image in an external viewer, using a file written from the passed bytes
 * or the loader's disk-cache copy. The bitmapLoaded field is reset and set in onCreateView and
 * read later by the long-press listener, so the listener can tell which path produced the image.
 */
package com.valdaza.apps.screenshots;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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
  /**
   * Built only on the URL-loading path, so it stays null when the passed bytes decoded.
   */
  private DisplayImageOptions displayOptions;
  private boolean bitmapLoaded;
  /**
   * Process-wide singleton shared by every screenshot page.
   */
  protected ImageLoader imageLoader = ImageLoader.getInstance();
  
  /**
   * Scales by densityDpi / 160; for example, 480 dp at 320 dpi gives 480 * 2 = 960 px.
   */
  public static float dpToPx(float dp, Context context)
  {
    return dp * (context.getResources().getDisplayMetrics().densityDpi / 160.0F);
  }
  
  /**
   * Stores both values as fragment arguments so they come back when the system re-creates the
   * fragment; a null iconBytes forces the URL load.
   */
  public static Fragment newInstance(String url, byte[] iconBytes)
  {
    ScreenshotFragment fragment = new ScreenshotFragment();
    Bundle args = new Bundle();
    args.putString("url", url);
    args.putByteArray("icon_bytes", iconBytes);
    fragment.setArguments(args);
    return fragment;
  }
  
  // Logs the call, then starts the activity unless the intent is null.
  private static void startActivitySafely(Fragment fragment, Intent intent)
  {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V");
    if (intent == null) {
      return;
    }
    fragment.startActivity(intent);
  }
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    ViewGroup root = (ViewGroup)inflater.inflate(R$layout.screenshotFragmentLayout, null);
    final ImageView imageView = (ImageView)root.findViewById(R$id.imageViewId);
    final ProgressBar progressBar = (ProgressBar)root.findViewById(R$id.progressBarId);
    String url = ExampleHosts.resolve(getArguments().getString("url"));
    // May be null when the caller had no bytes for this URL.
    final byte[] iconBytes = getArguments().getByteArray("icon_bytes");
    final Activity activity = getActivity();
    // Caps the view at 480 by 640 dp; at 160 dpi that is 480 by 640 px, so a 1080 by 1920 screen
    // is clamped to 480 by 640.
    int maxWidth = (int)dpToPx(48.0F * 10.0F, getActivity());
    int maxHeight = (int)dpToPx(64.0F * 10.0F, getActivity());
    int width = getResources().getDisplayMetrics().widthPixels;
    int height = getResources().getDisplayMetrics().heightPixels;
    if (width > maxWidth) {
      width = maxWidth;
    }
    if (height > maxHeight) {
      height = maxHeight;
    }
    // The clamped screen size becomes the ImageView's fixed layout size, whichever path later
    // supplies the image.
    imageView.getLayoutParams().height = height;
    imageView.getLayoutParams().width = width;
    imageView.setOnLongClickListener(new View.OnLongClickListener()
    {
      public boolean onLongClick(View view)
      {
        // The field is read at press time, so the bytes are used only if they actually decoded;
        // otherwise the press falls through to the disk-cache copy.
        if ((iconBytes != null) && (bitmapLoaded))
        {
          try
          {
            // Writes the bytes under the app's external cache path, using a random name from 0 to
            // 4999, and creates the directory first if it is missing.
            File cacheDir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + activity.getPackageName() + "/cache/");
            File imageFile = new File(cacheDir, String.valueOf(new Random().nextInt(5000)));
            if (!cacheDir.exists()) {
              cacheDir.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(imageFile);
            out.write(iconBytes);
            out.close();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Log.i("ScreenshotFragment", "cacheFile: " + imageLoader.getDiskCache().get(url));
            intent.setDataAndType(Uri.parse("file://" + imageFile.getPath()), "image/*");
            startActivitySafely(ScreenshotFragment.this, intent);
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
          // Returning true consumes the long press, so no regular click follows it.
          return true;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The disk cache holds a file only after the loader has stored this URL; when it is null
        // there is nothing to open, and the press is still consumed.
        File cachedFile = imageLoader.getDiskCache().get(url);
        if (cachedFile == null) {
          return true;
        }
        intent.setDataAndType(Uri.parse("file://" + cachedFile.getPath()), "image/*");
        startActivitySafely(ScreenshotFragment.this, intent);
        return true;
      }
    });
    // Reset before decoding so the flag describes only this newly created view.
    this.bitmapLoaded = false;
    if (iconBytes != null) {
      try
      {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at full resolution without dithering, using a 12288-byte scratch buffer.
        options.inSampleSize = 1;
        options.inPurgeable = true;
        options.inDither = false;
        options.inInputShareable = true;
        options.inTempStorage = new byte[12288];
        Bitmap bitmap = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length, options);
        // decodeByteArray returns null for bytes it cannot decode, which leaves bitmapLoaded false
        // and triggers the URL load below.
        if (bitmap != null)
        {
          imageView.setVisibility(View.VISIBLE);
          progressBar.setVisibility(View.GONE);
          imageView.setImageBitmap(bitmap);
          this.bitmapLoaded = true;
        }
      }
      catch (OutOfMemoryError e) {}catch (Exception e) {}
    }
    if (!this.bitmapLoaded)
    {
      // The loader must be initialized before displayImage is called, so it is given the default
      // configuration here.
      this.imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
      // Disk caching is what lets the long-press handler later find a cached file for this URL.
      this.displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
      imageLoader.displayImage(url, imageView, displayOptions, new ImageLoadingListener()
      {
        public void onLoadingFailed(String imageUri, View view, FailReason failReason)
        {
          // On failure, both the image and the spinner are hidden, which leaves the page blank.
          imageView.setVisibility(View.GONE);
          progressBar.setVisibility(View.GONE);
          Log.i("ScreenshotFragment", "Failed loading " + url + " (" + failReason + ")");
        }
        
        public void onLoadingStarted(String imageUri, View view)
        {
          // Shows the spinner in place of the image while the request is in flight.
          imageView.setVisibility(View.GONE);
          progressBar.setVisibility(View.VISIBLE);
        }
        
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
        {
          // Once the loader has placed the bitmap in the view, the view is shown again.
          imageView.setVisibility(View.VISIBLE);
          progressBar.setVisibility(View.GONE);
        }
        
        public void onLoadingCancelled(String imageUri, View view)
        {
          // Cancellation, like failure, leaves the page blank.
          imageView.setVisibility(View.GONE);
          progressBar.setVisibility(View.GONE);
          Log.i("ScreenshotFragment", "Cancelled loading " + url);
        }
      });
    }
    return root;
  }
}
