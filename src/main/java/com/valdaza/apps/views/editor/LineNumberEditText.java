package com.valdaza.apps.views.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Scroller;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * LineNumberEditText is an EditText view with the option to show line
 * numbers to the left of the text and to highlight the line that holds
 * the cursor.
 * 
 */
public class LineNumberEditText extends EditText implements
		View.OnKeyListener, GestureDetector.OnGestureListener {
	protected int paddingDp = 4;

	/**
	 * The {@link Paint}s used to draw the line numbers and the current line
	 * highlight.
	 */
	protected Paint numberPaint, currentLinePaint;

	/**
	 * The display density from the system resources.
	 */
	protected float density;

	/**
	 * The padding value, in pixels, to keep between the
	 * {@link LineNumberEditText} and the start of text.
	 */
	protected int padding;

	/**
	 * The width of the area on the left of the {@link LineNumberEditText} that
	 * line numbers will be drawn into.
	 */
	protected int gutterWidth;

	/**
	 * The rectangle that will be used to filter attempts to draw line numbers
	 * that are outside of the visible area of the view.
	 */
	protected Rect visibleRect, lineBounds;

	/**
	 * Compared with the selection start to decide whether the current line
	 * has to be computed again.
	 */
	protected int lastSelectionStart;

	/**
	 * Used to track the current line that the cursor is in so that the current
	 * line can be highlighted.
	 */
	protected int currentLine;

	/**
	 * {@link Scroller} used to scroll the drawing with a "fling" animation
	 */
	protected Scroller scroller;

	/**
	 * {@link Point} containing the text area, with padding, that the view can
	 * be scrolled through.
	 */
	protected Point scrollLimit;

	/**
	 * {@link GestureDetector} used to capture "fling" gestures that cause the
	 * text area of the view to scroll.
	 */
	protected GestureDetector gestureDetector;

	/**
	 * This method updates the line that the cursor is currently on.
	 */
	protected void updateCurrentLine() {
		// -1 matches no line number in onDraw, so a disabled view draws no highlight.
		if (!isEnabled()) {
			currentLine = -1;
			return;
		}

		int start = getSelectionStart();
		if (lastSelectionStart != start) {
			String text = getText().toString();
			int current = 0;
			for (int i = 0; i < start; i++) {
				// i jumps to the next newline and the loop's i++ steps past it. A newline at or
				// after start ends the count.
				i = text.indexOf("\n", i);
				if (i >= 0) {
					if (i < start)
						current++;
					else
						break;
				} else
					break;
			}
			currentLine = current;
		}
	}

	protected void init() {
		numberPaint = new Paint();
		numberPaint.setTypeface(Typeface.MONOSPACE);
		numberPaint.setAntiAlias(true);

		currentLinePaint = new Paint();

		density = getContext().getResources().getDisplayMetrics().density;
		// At 4 dp and density 2.0 this is 8 px.
		padding = (int) (paddingDp * density);

		// -1 never equals a selection start, so the first update always computes the line.
		lastSelectionStart = -1;
		currentLine = -1;

		visibleRect = new Rect();
		lineBounds = new Rect();

		gestureDetector = new GestureDetector(getContext(), this);

		setHorizontallyScrolling(true);
		setInputType(android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE
				| android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		setSingleLine(false);
		setHorizontallyScrolling(true);
		setTextSize(Settings.textSize);
		setGravity(Gravity.TOP);
		applySettings();
	}

	public static class Settings {
		public static boolean showLineNumbers = true;
		public static int textSize = 10;
		public static boolean scrollEnabled = true;
	}

	public LineNumberEditText(Context context) {
		super(context);
		init();
	}

	public void applySettings() {
		if (isInEditMode()) {
			return;
		}
						
		currentLinePaint.setColor(Color.BLACK);
		
		numberPaint.setColor(Color.GRAY);

		
		currentLinePaint.setAlpha(48);
		
		setTextSize(Settings.textSize);
		
		
		// Paint sizes are in pixels, so the sp-style setting is scaled by density to 85% of the
		// text size.
		numberPaint.setTextSize(Settings.textSize * density * 0.85f);
		
		postInvalidate();
		refreshDrawableState();
		
		if (Settings.scrollEnabled) {
			scroller = new Scroller(getContext());
			scrollLimit = new Point();
		} else {
			scroller = null;
			scrollLimit = null;
		}
		
		// When line numbers are hidden, the gutter is just the left padding.
		gutterWidth = padding;
		
		final int lines = Math.max(1, getLineCount());
		if (Settings.showLineNumbers) {
			// Width is the digit count times the number size, plus padding and half the text size.
			// With 250 lines, 3 digits, size 17 px, padding 8 and density 2: 51 + 8 + 10 = 69 px.
			gutterWidth = (int) (Math.floor(Math.log10(lines)) + 1);
			gutterWidth = (int) (gutterWidth * numberPaint.getTextSize() + padding
					+ Settings.textSize * density * 0.5);
			setPadding(gutterWidth, padding, padding, padding);
		} else {
			setPadding(padding, padding, padding, padding);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller != null) {
			if (scroller.computeScrollOffset())
				scrollTo(scroller.getCurrX(), scroller.getCurrY());
		} else {
			super.computeScroll();
		}
	}

	public String getCleanText() {
		Pattern pattern = Patterns.trailingWhitespace;
		Matcher m = pattern.matcher(getText());
		return m.replaceAll("");
	}

	/* draws line numbers */
	@Override
	public void onDraw(Canvas canvas) {
		int baseline, start, end, lineNumber, lines;
		final int lineCount = getLineCount();
		int textX;

		if (Settings.showLineNumbers) {
			// This is recomputed on every draw, so the gutter widens when the line count crosses a
			// power of ten, for example from 99 to 100.
			int calculatedGutterWidth = (int) (Math.floor(Math.log10(lineCount)) + 1);
			calculatedGutterWidth = (int) (calculatedGutterWidth * numberPaint.getTextSize()
					+ padding + Settings.textSize * density * 0.5);

			// If the gutter calculated width changed, push the text over
			if (gutterWidth != calculatedGutterWidth) {
				gutterWidth = calculatedGutterWidth;
				setPadding(gutterWidth, padding, padding, padding);
			}
		}

		getDrawingRect(visibleRect);

		updateCurrentLine();

		textX = (int) (visibleRect.left + gutterWidth - 5);

		// Get the pixel bounds of line 0 and the last line
		getLineBounds(0, lineBounds);
		// The *Top variables hold each line's bottom edge and the *Bottom variables hold its top
		// edge.
		int firstLineTop = lineBounds.bottom;
		int firstLineBottom = lineBounds.top;
		getLineBounds(lines = lineCount - 1, lineBounds);
		int lastLineTop = lineBounds.bottom;
		int lastLineBottom = lineBounds.top;

		// Use the ratio of pixel difference of line 0 and the last line compare
		// to the visible rectangle to find out which lines are within the
		// rectangle. This avoids having to call getLineBounds for lines that
		// are not visible.
		if (lineCount > 1 && lastLineTop > firstLineTop
				&& lastLineBottom > firstLineBottom) {
			// This interpolates linearly and assumes even line heights. With bottoms 20 and 2000
			// over 99 lines and a visible top of 500: 480 × 99 / 1980 = 24.
			start = Math
					.max(0, (((visibleRect.top - firstLineTop) * lines) / (lastLineTop - firstLineTop)));
			end = Math.min(lineCount,
					(((visibleRect.bottom - firstLineBottom) * lines) / (lastLineBottom - firstLineBottom))
							+ 1);
		} else {
			start = 0;
			end = lineCount;
		}

		for (lineNumber = start; lineNumber < end; lineNumber++) {
			baseline = getLineBounds(lineNumber, lineBounds);
			// Track widest line for a max scrollable area for the side to side
			if (scrollLimit != null && scrollLimit.x < lineBounds.right) {
				scrollLimit.x = lineBounds.right;
			}

			if (lineNumber == currentLine) {
				canvas.drawRect(lineBounds, currentLinePaint);
			}

			if (Settings.showLineNumbers) {
				canvas.drawText(lineNumber + 1 + "", visibleRect.left
						+ padding, baseline, numberPaint);
			}

			if (Settings.showLineNumbers) {
				canvas.drawLine(textX, visibleRect.top, textX,
						visibleRect.bottom, numberPaint);
			}
		}

		// the last line's bottom sets the vertical scroll limit
		getLineBounds(lineCount - 1, lineBounds);

		if (scrollLimit != null) {
			scrollLimit.y = lineBounds.bottom;
			// Turns content extent into a maximum scroll offset, clamped to 0 when the content
			// fits the view.
			scrollLimit.x = Math.max(scrollLimit.x + padding
					- visibleRect.width(), 0);
			scrollLimit.y = Math.max(scrollLimit.y + padding
					- visibleRect.height(), 0);
		}

		// The text is drawn after the highlight and gutter so it sits on top of them.
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The base class still handles the cursor and selection, and the gesture detector decides
		// the result.
		super.onTouchEvent(event);
		return null != gestureDetector ? gestureDetector.onTouchEvent(event)
				: true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true reports the down event as handled, so the rest of the gesture, including
		// a fling, keeps arriving.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (!Settings.scrollEnabled) {
			return true;
		}

		// The scroller and scrollLimit are set or cleared together, so scrollLimit is non-null
		// here. Velocity is negated because the scroll offset moves against the finger.
		if (scroller != null)
			scroller.fling(getScrollX(), getScrollY(), -(int) velocityX,
					-(int) velocityY, 0, scrollLimit.x, 0, scrollLimit.y);
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (isEnabled()) {
			((InputMethodManager) getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE)).showSoftInput(this,
					InputMethodManager.SHOW_IMPLICIT);
		}
		return true;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}
}
