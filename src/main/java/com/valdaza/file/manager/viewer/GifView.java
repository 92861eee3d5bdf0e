/*
 * Shows an image from a file path or raw resource. At first it draws a static bitmap; after
 * startAnimation it draws frames that GifDecoder decodes on a background thread. onDraw runs a
 * small state machine keyed on loadState and mode. It keeps redrawing by calling invalidate from
 * inside onDraw while decoding or animating.
 */
package com.valdaza.file.manager.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class GifView extends View
{
	/**
	 * Decode result: 0 before decoding, 1 when the decoder reported a zero width or height (the
	 * still is drawn), 2 when frames are animated.
	 */
	public int mode = 0;
	public int loadState = 0;
	private GifDecoder decoder;
	private Bitmap image;
	private long startTime;
	private int width;
	private int height;
	private int frameIndex;
	private boolean running = false;
	private int resourceId;
	private String filePath;

	public GifView(Context context) {
		super(context);
	}

	/**
	 * Called from onDraw on the UI thread. The worker thread opens the source and decodes it, and
	 * only then sets mode and loadState 2, so onDraw keeps drawing the still until frames exist.
	 * If no stream can be opened, loadState stays 1.
	 */
	private void startDecoding() {
		releaseDecoder();
		frameIndex = 0;
		loadState = 1;
		new Thread()
		{
			public void run() {
				decoder = new GifDecoder();
				InputStream in = getInputStream();
				if (in == null)
					return;
				decoder.read(in);
				if (decoder.width == 0 || decoder.height == 0)
					mode = 1;
				else
					mode = 2;
				postInvalidate();
				startTime = System.currentTimeMillis();
				loadState = 2;
			}
		}.start();
	}

	private void advanceFrame() {
		frameIndex++;
		if (frameIndex >= decoder.getFrameCount())
			frameIndex = 0;
	}

	/**
	 * Tries the file path first. A missing file leaves the stream null, and it then falls back to
	 * the raw resource when resourceId is positive.
	 */
	private InputStream getInputStream() {
		InputStream in = null;
		try {
			if (filePath != null)
				in = new FileInputStream(filePath);
		} catch (FileNotFoundException e) {
		}
		if (in == null && resourceId > 0) {
			in = getContext().getResources().openRawResource(resourceId);
		}
		return in;
	}

	public void startAnimation() {
		startTime = System.currentTimeMillis();
		running = true;
		invalidate();
	}

	public void releaseDecoder() {
		decoder = null;
	}

	public void setBitmapResource(int id, Bitmap bitmap) {
		filePath = null;
		resourceId = id;
		mode = 0;
		loadState = 0;
		running = false;
		image = bitmap;
		width = image.getWidth();
		height = image.getHeight();
		setLayoutParams(new LinearLayout.LayoutParams(width, height));
	}

	public void setBitmapFile(String file, Bitmap bitmap) {
		resourceId = 0;
		filePath = file;
		mode = 0;
		loadState = 0;
		running = false;
		image = bitmap;
		width = image != null ? image.getWidth() : 0;
		height = image != null ? image.getHeight() : 0;
		setLayoutParams(new LinearLayout.LayoutParams(width, height));
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (image == null)
			return;

		if (loadState == 0) {
			canvas.drawBitmap(image, 0, 0, null);
			if (running) {
				startDecoding();
				invalidate();
			}
		} else if (loadState == 1) {
			canvas.drawBitmap(image, 0, 0, null);
			invalidate();
		} else if (loadState == 2) {
			if (mode == 1) {
				canvas.drawBitmap(image, 0, 0, null);
			} else if (mode == 2) {
				if (running) {
					long currentTime = System.currentTimeMillis();
					// Advances at most one frame per draw, and only once the frame's delay plus
					// 100 ms has passed. For example, startTime 1000 and delay 80 advance at time
					// 1181 or later, and startTime becomes 1080 rather than the current time.
					if (startTime + decoder.getDelay(frameIndex) + 100 < currentTime) {
						startTime += decoder.getDelay(frameIndex);
						advanceFrame();
					}
					Bitmap bitmap = decoder.getFrame(frameIndex);
					if (bitmap != null)
						canvas.drawBitmap(bitmap, 0, 0, null);
					invalidate();
				} else {
					Bitmap bitmap = decoder.getFrame(frameIndex);
					canvas.drawBitmap(bitmap, 0, 0, null);
				}
			} else {
				canvas.drawBitmap(image, 0, 0, null);
			}
		}
	}

	public void setGif(int resId) {
		setBitmapResource(resId, BitmapFactory.decodeResource(getResources(), resId));
	}

	public void setGif(String file) {
		setBitmapFile(file, BitmapFactory.decodeFile(file));
	}
}
