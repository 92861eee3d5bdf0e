/*
 * Activity that displays the image file named by the launching intent's data URI, either in a
 * GifWebView or in a frame-by-frame GifView, chosen by the optional "view" extra.
 */
package com.valdaza.file.manager.viewer;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.LinearLayout;

public class GifViewer extends Activity
{
	private int viewMode;

	public void onCreate(Bundle icicle) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			setTheme(android.R.style.Theme_Holo_NoActionBar);
		super.onCreate(icicle);

		String filepath = getIntent().getData().getPath();
		Bundle extras = getIntent().getExtras(); 
		// Without extras view stays -1, and an absent "view" key reads as 0, so both cases fall to
		// the default branch.
		int view = -1;
		if (extras != null)
			view = extras.getInt("view");

		// 152 selects the frame-by-frame GifView, anything else the web view
		switch (view) {
			case 152:
				viewMode = 152;
				break;
			case 153:
				viewMode = 153;
				break;
			default :
				viewMode = 153;
				break;
		}

		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		layout.setGravity(Gravity.CENTER);
		if (viewMode == 153) {
			WebView webView = new GifWebView(this, "file://" + filepath);
			webView.setBackgroundColor(Color.TRANSPARENT);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER;
			webView.setLayoutParams(layoutParams);
			layout.addView(webView);
			setContentView(layout);
		} else {
			GifView gifView = new GifView(this);
			layout.addView(gifView);
			setContentView(layout);

			// setGif sizes the view to the decoded still, and startAnimation sets the running flag
			// that makes its first draw start background decoding.
			gifView.setGif(filepath);
			gifView.startAnimation();
		}
	}
}
