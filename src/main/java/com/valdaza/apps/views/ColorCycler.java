/*
 * Cycles an RGB colour around the edges of the colour cube on a background thread and posts each
 * step, with a progress value, to the given Handler, which colours the SquareProgressBar and can
 * tint its image. The click listener toggles a request for one sweep, in which progress runs from
 * 100 down to 1 and back from 0 to 100. Without a request, progress stays at 100 while the colour
 * keeps moving. The listeners on the UI side and the worker loop share stopped, cycleRequested and
 * filterEnabled, and stop() ends the loop after at most one more 40 ms sleep.
 */
package com.valdaza.apps.views;

import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.jrummyapps.rominstaller.R;

public class ColorCycler {
	
	private SquareProgressBar progressBar;
	private ImageView imageView;
	private Handler handler;
	public volatile boolean stopped = false;
	public volatile boolean cycleRequested = false;
	public boolean filterEnabled = false;
	/**
	 * The start (0, 192, 255) lies on the red 0, blue 255 edge, so green counts down first; a mix
	 * off every edge, such as (100, 100, 100), matches no rule in advanceColor and never changes.
	 */
	public int red = 0;
	public int green = 192;
	public int blue = 255;
	
	public ColorCycler(SquareProgressBar progress, Handler handler) {
		this.progressBar = progress;
		this.imageView = (ImageView) progress.findViewById(R.id.progress_image);
		this.handler = handler;
	}
	
	// Moves the colour one step further around the red, green, blue cycle.
	private void advanceColor() {
		// Each rule moves one channel by one along an edge, but at a corner two rules can fire in
		// one call: from (0, 1, 255), green drops to 0 and then red rises to 1.
		if (red == 255 && green < 255 && blue == 0)
			green++;
		
		if (green == 255 && red > 0 && blue == 0)
			red--;
		
		if (green == 255 && blue < 255 && red == 0)
			blue++;
		
		if (blue == 255 && green > 0 && red == 0)
			green--;
		
		if (blue == 255 && red < 255 && green == 0)
			red++;
		
		if (red == 255 && blue > 0 && green == 0)
			blue--;
	}
	
	private void setupListeners() {
		progressBar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicking during a sweep sets the flag again, so another sweep runs after the
				// current one ends.
				cycleRequested = !cycleRequested;
			}
		});
		
		progressBar.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				filterEnabled = !filterEnabled;
				if (!filterEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
					imageView.setColorFilter(0);
				return true;
			}
		});
	}
	
	private void postProgress(final int progress, final int color) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				progressBar.setColor(color);
				progressBar.setProgress(progress);
				// The colour was captured when the Runnable was posted, but the tint reads red,
				// green and blue when it runs.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && filterEnabled)
					imageView.setColorFilter(Color.argb(30, red, green, blue));
			}
		});
	}
	
	public int nextColor() {
		advanceColor();
		return Color.rgb(red, green, blue);
	}
	
	public void start() {
		setupListeners();
		new Thread(){
			@Override
			public void run() {
				Looper.prepare();
				while (!stopped) {
					if (cycleRequested) {
						cycleRequested = false;
						// A full sweep makes 100 plus 101 steps of 40 ms, about eight seconds,
						// checking stopped before each post.
						for (int i = 100; i > 0; i--) {
							try {
								Thread.sleep(40);
							} catch (InterruptedException ignored) {
							}
							if (stopped)
								break;
							postProgress(i, nextColor());
						}
						for (int i = 0; i <= 100; i++) {
							try {
								Thread.sleep(40);
							} catch (InterruptedException ignored) {
							}
							if (stopped)
								break;
							postProgress(i, nextColor());
						}
					} else {
						try {
							Thread.sleep(40);
						} catch (InterruptedException ignored) {
						}
						if (stopped)
							break;
						postProgress(100, nextColor());
					}
				}
			}
		}.start();
	}
	
	public void stop() {
		stopped = true;
	}
	
}
