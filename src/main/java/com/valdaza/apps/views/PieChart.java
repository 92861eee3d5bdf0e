/*
 * Draws a flat pie chart from a list of colored slices. Each slice's share of 360 degrees is its
 * value over the total that setSlices sums. onSizeChanged records the view size and padding, which
 * onDraw uses as the pie's bounding rectangle. Drawing is gated by the state field: onDraw paints
 * only while state is 1 and then sets it to 2, so later frames draw nothing until setState(1) is
 * called again. setSlices must run before any drawing pass with state 1.
 */
package com.valdaza.apps.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.List;

public class PieChart extends View {

	public static class PieSlice {
		
		public int color;
		public long value;
	}

	private int backgroundColor;
	private Paint fillPaint, strokePaint;
	private List<PieSlice> slices;
	/**
	 * A value of 1 lets the next onDraw paint, and onDraw moves it to 2 once it has painted.
	 */
	private int state;
	private long total;
	private float sweepAngle;
	private float sweepStart;
	private int viewWidth;
	private int paddingLeft;
	private int paddingTop;
	private int paddingRight;
	private int viewHeight;
	private int paddingBottom;

	public PieChart(Context context) {
		super(context);
		fillPaint = new Paint();
		strokePaint = new Paint();
	}

	public void setSlices(List<PieSlice> slices) {
		this.slices = slices;
		// Reset before summing so that a second call does not add onto the old total.
		total = 0;
		for (PieSlice slice : slices) {
			total += slice.value;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		// Padding is read only here, so the pie rectangle follows padding as it stood at the last
		// size change.
		paddingLeft = getPaddingLeft();
		paddingTop = getPaddingTop();
		paddingRight = getPaddingRight();
		paddingBottom = getPaddingBottom();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (state != 1) {
			return;
		}
		canvas.drawColor(backgroundColor);
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(Color.TRANSPARENT);
		fillPaint.setStrokeWidth(0.5f);
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(Color.TRANSPARENT);
		strokePaint.setStrokeWidth(0.5f);
		RectF rect = new RectF(paddingLeft, paddingTop, viewWidth
				- paddingRight, viewHeight - paddingBottom);
		sweepStart = 30;
		for (int i = 0; i < slices.size(); i++) {
			PieSlice slice = slices.get(i);
			fillPaint.setColor(slice.color);
			// Float division keeps fractions. For example, values 1 and 3 give a total of 4 and
			// sweeps of 90 and 270 degrees, with the first slice running from 30 to 120.
			sweepAngle = (float) slice.value / total * 360;
			canvas.drawArc(rect, sweepStart, sweepAngle, true,
					fillPaint);
			canvas.drawArc(rect, sweepStart, sweepAngle, true,
					strokePaint);
			// Each slice starts where the previous one ended.
			sweepStart += sweepAngle;
		}
		new BitmapFactory.Options().inScaled = false;
		state = 2;
	}

	public void setSkinParams(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setState(int state) {
		this.state = state;
	}
}
