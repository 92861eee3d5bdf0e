/*
 * A multi-line code editor that draws a line-number gutter, shades the cursor's line and scrolls
 * with its own fling physics. updateSettings applies the shared EditorSettings values: the text
 * sizes, the gutter width (set through the left padding), and whether a Scroller exists. On each
 * draw, onDraw resizes the gutter when the digit count changes, paints numbers and shading for the
 * lines in view, and records how far the content may scroll. Touch events go to a GestureDetector
 * whose fling feeds the Scroller, and computeScroll then follows the Scroller.
 */
package com.valdaza.apps.views.syntaxhighlight;

import com.valdaza.apps.views.editor.Patterns;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Scroller;

public class NumberedEditText extends EditText implements View.OnKeyListener,
		GestureDetector.OnGestureListener {
	
	/**
	 * These fields are static and shared by every editor, and changes apply only when
	 * updateSettings runs.
	 */
	public static class EditorSettings {
		
		public static boolean showLineNumbers = true;
		public static int lineNumberTextSize = 10;
		public static boolean scrollingEnabled = true;
	}
	
	protected int currentLine;
	protected GestureDetector gestureDetector;
	protected int lastSelection;
	protected Paint lineNumberPaint;
	protected Paint currentLinePaint;
	protected int padding;
	protected int dpPadding = 4;
	protected float density;
	protected Rect lineBounds;
	protected Rect visibleRect;
	protected Scroller scroller;
	protected Point scrollExtent;
	protected int lineNumberWidth;

	public NumberedEditText(Context context) {
		super(context);
		initialize();
	}

	protected void updateCurrentLine() {
		if (!isEnabled()) {
			// -1 matches no line index, so nothing is shaded while the view is disabled.
			currentLine = -1;
			return;
		}
		int selection = getSelectionStart();
		if (lastSelection != selection) {
			// Count the line breaks before the cursor
			String str = getText().toString();
        	int lineCount = 0;
        	for (int i = 0; i < selection; i++) {
        		i = str.indexOf("\n", i);
        		if (i < 0) 
        			break;
        		if (i < selection)
        			lineCount++;
        	}
        	currentLine = lineCount;
		}
	}
	
	protected void initialize() {
		lineNumberPaint = new Paint();
		lineNumberPaint.setTypeface(Typeface.MONOSPACE);
		lineNumberPaint.setAntiAlias(true);
		currentLinePaint = new Paint();
		density = getContext().getResources().getDisplayMetrics().density;
		padding = (int) (dpPadding * density);
		lastSelection = -1;
		currentLine = -1;
		visibleRect = new Rect();
		lineBounds = new Rect();
		gestureDetector = new GestureDetector(getContext(), this);
		setHorizontallyScrolling(true);
		setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		setSingleLine(false);
		setHorizontallyScrolling(true);
		setTextSize(EditorSettings.lineNumberTextSize);
		setGravity(Gravity.TOP);
		updateSettings();
	}
	
	public void updateSettings() {
		// In layout preview tools the method stops here, leaving the paints and padding as
		// initialize set them.
		if (isInEditMode())
			return;
		currentLinePaint.setColor(Color.BLACK);
		lineNumberPaint.setColor(Color.GRAY);
		currentLinePaint.setAlpha(48);
		setTextSize(EditorSettings.lineNumberTextSize);
		lineNumberPaint
				.setTextSize(EditorSettings.lineNumberTextSize * density * 0.85f);
		postInvalidate();
		refreshDrawableState();
		if (EditorSettings.scrollingEnabled) {
			scroller = new Scroller(getContext());
			scrollExtent = new Point();
		} else {
			scroller = null;
			scrollExtent = null;
		}
		lineNumberWidth = padding;
		final int lineCount = Math.max(1, getLineCount());
		if (EditorSettings.showLineNumbers) {
			// The gutter allows one text size of width per digit. For example, 120 lines give 3
			// digits; at density 2 the number size is 17 px, so the width is 51 px plus 8 px
			// padding plus 10 px, or 69 px.
			float digitsWidth = (int) (Math.floor(Math.log10(lineCount)) + 1) * lineNumberPaint.getTextSize();
			lineNumberWidth = (int) (digitsWidth + padding + EditorSettings.lineNumberTextSize * density * 0.5);
			setPadding(lineNumberWidth, padding, padding, padding);
		} else {
			setPadding(padding, padding, padding, padding);
		}
	}
	
	@Override
	public void computeScroll() {
		Scroller scroller = this.scroller;
		// When a Scroller exists the view follows its position; otherwise the default scrolling
		// runs.
		if (scroller != null) {
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX(), scroller.getCurrY());
			}
		} else {
			super.computeScroll();
		}
	}
	
	public String getCleanText() {
		return Patterns.trailingWhitespace.matcher(getText()).replaceAll("");
	}

	/**
	 * Returning true lets the detector receive the rest of the gesture, which it needs in order to
	 * report flings.
	 */
	@Override
	public boolean onDown(MotionEvent event) {
		return true;
	}

	@Override
	public void onDraw(Canvas c) {
		final int lineCount = getLineCount();
		if (EditorSettings.showLineNumbers) {
			float digitsWidth = (int) (Math.floor(Math.log10(lineCount)) + 1) * lineNumberPaint.getTextSize();
			int w = (int) (digitsWidth + padding + EditorSettings.lineNumberTextSize * density * 0.5);
			// Padding is reset only when the width changes, for example when growing from 99 to
			// 100 lines adds a digit.
			if (lineNumberWidth != w) {
				lineNumberWidth = w;
				setPadding(w, padding, padding, padding);
			}
		}
		getDrawingRect(visibleRect);
		updateCurrentLine();
		// visibleRect.left equals the horizontal scroll offset, so the divider stays at the same
		// place on screen.
		final int divLine = lineNumberWidth + visibleRect.left - 5;
		final Rect lineBounds = this.lineBounds;
		getLineBounds(0, lineBounds);
		final int minY = lineBounds.bottom, minBottom = lineBounds.top, maxLines = lineCount - 1;
		getLineBounds(maxLines, lineBounds);
		final int maxY = lineBounds.bottom, maxBottom = lineBounds.top;
		// Only draw the lines that are currently visible
		int start = 0, end = lineCount;
		if (lineCount > 1 && maxY > minY && maxBottom > minBottom) {
			// The visible range is estimated by interpolation, assuming lines of even height. For
			// 101 lines of 20 px with bounds 0..20 and 2000..2020, a visible top of 400 gives
			// start (400-20)*100/2000 = 19, and a visible bottom of 800 gives end 800*100/2000+1 =
			// 41.
			start = Math.max(0, (visibleRect.top - minY) * maxLines / (maxY - minY));
			end = Math.min(lineCount, (visibleRect.bottom - minBottom) * maxLines/ (maxBottom - minBottom) + 1);
		}
		for (int baseline = 0, i = start, width; i < end; i++) {
			baseline = getLineBounds(i, lineBounds);
			// Tracks the right edge of the widest line seen so far.
			if (scrollExtent != null && scrollExtent.x < (width = lineBounds.right)) {
				scrollExtent.x = width;
			}
			if (i == currentLine) {
				c.drawRect(lineBounds, currentLinePaint);
			}
			if (EditorSettings.showLineNumbers) {
				c.drawText("" + (i + 1), visibleRect.left + padding, baseline, lineNumberPaint);
			}
			if (EditorSettings.showLineNumbers) {
				c.drawLine(divLine, visibleRect.top, divLine, visibleRect.bottom, lineNumberPaint);
			}
		}
		getLineBounds(lineCount - 1, lineBounds);
		Point scrollExtent = this.scrollExtent;
		if (scrollExtent != null) {
			scrollExtent.y = lineBounds.bottom;
			// Converts content size into the largest scroll offset. For example, a content width
			// of 1500 with 8 px padding in a 1000 px view allows 508 px, and smaller content
			// clamps to 0.
			scrollExtent.x = Math.max(scrollExtent.x + padding - visibleRect.width(), 0);
			scrollExtent.y = Math.max(scrollExtent.y + padding - visibleRect.height(), 0);
		}
		// The text is drawn last, over the shaded line.
		super.onDraw(c);
	}

	@Override
	public boolean onFling(MotionEvent start, MotionEvent finish,
			float velocityX, float velocityY) {
		if (!EditorSettings.scrollingEnabled) {
			return true;
		}
		Scroller scroller = this.scroller;
		if (scroller != null) {
			// Velocities are negated because scroll offsets move opposite to the finger.
			// scrollExtent is never null here, since updateSettings sets it together with
			// scroller.
			scroller.fling(getScrollX(), getScrollY(), -(int) velocityX,
					-(int) velocityY, 0, scrollExtent.x, 0, scrollExtent.y);
		}
		return true;
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent event) {
		
	}

	@Override
	public boolean onScroll(MotionEvent start, MotionEvent finish,
			float distanceX, float distanceY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent event) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		if (!isEnabled())
			return true;
		((InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE)).showSoftInput(this,
				InputMethodManager.SHOW_IMPLICIT);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The superclass still handles the cursor and selection; the returned value comes from the
		// detector.
		super.onTouchEvent(event);
		GestureDetector detector = this.gestureDetector;
		return (detector != null) ? detector.onTouchEvent(event) : true;
	}
}
