/*
 * Builds the square's closed path inset by half the stroke width, then uses PathMeasure to cut
 * from its start a segment of progress/100 of the perimeter, and draws only that segment. Each
 * setter stores its value and invalidates, so the next draw picks up the change.
 */
package com.valdaza.apps.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.View;

/**
 * Draws the square's outline clockwise from the top middle, as far as the progress goes.
 */
public class SquareProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double progress;
    /**
     * Kept only for getWidthInDp; the paint holds the width in pixels.
     */
    private float widthInDp;

    public SquareProgressView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
    }

    void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    void setWidthInDp(float width) {
        widthInDp = width;
        paint.setStrokeWidth(width * getResources().getDisplayMetrics().density);
        invalidate();
    }

    void setProgress(double progress) {
        this.progress = progress;
        invalidate();
    }

    public double getWidthInDp() {
        return widthInDp;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by half the stroke keeps the whole line inside the view's bounds.
        float half = paint.getStrokeWidth() / 2, w = getWidth() - half, h = getHeight() - half;
        Path square = new Path();
        square.moveTo(getWidth() / 2f, half);
        square.lineTo(w, half);
        square.lineTo(w, h);
        square.lineTo(half, h);
        square.lineTo(half, half);
        // close returns from the top-left corner to the top-middle start point, so 100 progress
        // completes the square. For example, a 100x100 view with a 4 px stroke gives corners at 2
        // and 98, with a perimeter of 48+96+96+96+48 = 384.
        square.close();
        PathMeasure measure = new PathMeasure(square, true);
        Path done = new Path();
        // Following the 100x100 example, a progress of 25 draws 96 px: 48 px to the top-right
        // corner, then 48 px down the right side.
        measure.getSegment(0, (float) (measure.getLength() * progress / 100), done, true);
        canvas.drawPath(done, paint);
    }
}
