/*
 * A ListView that keeps horizontal and vertical corner radii, both 0 until set. In onDraw it clips
 * its canvas to a rounded rectangle of its measured size built from those radii.
 */
package com.valdaza.apps.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ListView;

public class RoundListView extends ListView {

	public int roundingRadiusY;
	public int roundingRadiusX;

	public int getRoundingRadiusX() {
		return roundingRadiusX;
	}

	public int getRoundingRadiusY() {
		return roundingRadiusY;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The clip path is rebuilt on every draw, so radius changes are picked up on the next
		// draw.
		Path clipPath = new Path();
		clipPath.addRoundRect(new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight()), roundingRadiusX,
				roundingRadiusY, Path.Direction.CCW);
		canvas.clipPath(clipPath);
	}

	public void setRoundingRadiusX(int m) {
		roundingRadiusX = m;
	}

	public void setRoundingRadiusY(int n) {
		roundingRadiusY = n;
	}

	public RoundListView(Context context) {
		super(context);
	}
}
