/*
 * Draws a tilted, pseudo-3D pie chart whose slices are added with addSlice and turned into paths
 * by layoutSlices. onLayout builds a matrix that squashes and rotates the drawing and then calls
 * layoutSlices, so slices added after layout appear only once layoutSlices runs again. Each slice
 * gets three paths: a flat top wedge, a side wall joining the wedge to a copy of the pie shifted
 * by gapWidth, and radial rim lines. onDraw paints the walls first and the tops over them. Slice
 * paints use a fixed palette or random colors, shaded by a radial gradient.
 */
package com.valdaza.apps.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class PieChartView extends View {
	
	/**
	 * This is an inner class, so each slice can read the view's resources to build its paint.
	 */
	public class ChartSlice {
    public Path connectorPath;
    public Paint fillPaint;
    public Path rimPath;
    public Path slicePath;
    public double value;

    /**
     * d is the slice value and i is its base color.
     */
    public ChartSlice(double d, int i) {
        this.slicePath = new Path();
        this.connectorPath = new Path();
        this.rimPath = new Path();
        this.value = d;
        this.fillPaint = createSlicePaint(i, getResources());
    }
}
	
    /**
     * colorAt reads this palette for indexes 0 to 10.
     */
    public static final int[] COLORS = {-14669008, -11636360, -11556424, -16568263, -14585471, -11889758, -9125681, -6236447, -4398102, -2949889, -919582};
    private int gapWidth;
    private int originAngle;
    private Path innerPath;
    private Matrix matrix;
    private Path outerPath;
    private Path outlinePath;
    private Paint strokePaint;
    private ArrayList<ChartSlice> slices;

    public PieChartView(Context context) {
        this(context, null);
    }

    public PieChartView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public PieChartView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.slices = new ArrayList();
        this.matrix = new Matrix();
        this.strokePaint = new Paint();
        this.outerPath = new Path();
        this.innerPath = new Path();
        this.outlinePath = new Path();
        this.strokePaint.setColor(Color.BLACK);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(getResources().getDisplayMetrics().density * 0.5f);
        this.strokePaint.setAntiAlias(true);
        // This is 15 dp in pixels, for example 30 px at density 2. It is the distance by which the
        // wall copy of the pie is offset.
        this.gapWidth = (int) (getResources().getDisplayMetrics().density * 15.0f);
        // Without this call the framework may skip onDraw for this view.
        setWillNotDraw(false);
    }

    private static Paint createSlicePaint(int i, Resources resources) {
        Paint paint = new Paint();
        paint.setColor(i);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        int radius = (int) (resources.getDisplayMetrics().density * 280.0f);
        // The gradient is centered at the path origin with a radius of 280 dp. It fades from the
        // base color to its darkened form and mirrors beyond that radius.
        paint.setShader(new RadialGradient(0.0f, 0.0f, (float) radius, i, darken(i), Shader.TileMode.MIRROR));
        return paint;
    }

    public static int darken(int i) {
        float[] fArr = new float[3];
        Color.colorToHSV(i, fArr);
        // Halves both value and saturation, so HSV (200, 0.8, 1.0) becomes (200, 0.4, 0.5).
        fArr[2] = fArr[2] / 2.0f;
        fArr[1] = fArr[1] / 2.0f;
        return Color.HSVToColor(fArr);
    }

    public static int randomColor() {
        Random random = new Random();
        // Each nextInt(256) call yields 0 to 255, and the multipliers 65536, 256 and 1 place these
        // into the red, green and blue bytes.
        return random.nextInt(256) * 65536 - 16777216 + random.nextInt(256) * 256 + random.nextInt(256);
    }

    public static int colorAt(int i) {
        // Out-of-range indexes such as -1 or 11 fall back to a random color.
        return (i >= COLORS.length || i < 0) ? randomColor() : COLORS[i];
    }

    public void addSlice(double d, int i) {
        // Only stores the slice; its paths stay empty until layoutSlices runs.
        this.slices.add(new ChartSlice(d, i));
    }

    public void layoutSlices() {
        // Running total of all slice values, e.g. values 1.5 and 1.5
        // give 3.
        double total = 0;
        Iterator<ChartSlice> it = this.slices.iterator();
        while (it.hasNext()) {
            ChartSlice chartSlice = it.next();
            chartSlice.slicePath.reset();
            chartSlice.connectorPath.reset();
            chartSlice.rimPath.reset();
            total += chartSlice.value;
        }
        this.outerPath.reset();
        this.innerPath.reset();
        this.outlinePath.reset();
        // With no slices, or with all values zero, every path stays empty and the next draw paints
        // nothing. Returning here also avoids dividing by zero below.
        if (total == 0) {
            invalidate();
            return;
        }
        int width = getWidth();
        int height = getHeight();
        RectF bounds = new RectF(0.0f, 0.0f, (float) width, (float) height);
        RectF shiftedBounds = new RectF();
        shiftedBounds.set(bounds);
        // In path space the wall copy of the pie sits gapWidth to the left. The -90 degree
        // rotation in onLayout turns that leftward offset downward on screen.
        shiftedBounds.offset((float) (-this.gapWidth), 0.0f);
        this.outerPath.addOval(shiftedBounds, Path.Direction.CW);
        this.innerPath.addOval(shiftedBounds, Path.Direction.CW);
        this.outlinePath.addOval(bounds, Path.Direction.CW);
        int startAngle = this.originAngle;
        Iterator<ChartSlice> slicesLeft = this.slices.iterator();
        while (slicesLeft.hasNext()) {
            ChartSlice slice = slicesLeft.next();
            // The sweep is truncated to whole degrees, so the sweeps can fall short of 360. For
            // example, values 1 and 2 out of a total of 7 give 51 and 102 degrees.
            int sweep = (int) (slice.value * 360.0d / total);
            int endAngle = startAngle + sweep;
            float startEdge = (float) (startAngle % 360);
            float endEdge = (float) (endAngle % 360);
            // Edges lying in the rear half of the pie get a side wall
            boolean startOnWall = startEdge > 90.0f && startEdge < 270.0f;
            boolean endOnWall = endEdge > 90.0f && endEdge < 270.0f;
            Path path = slice.slicePath;
            // From here on startEdge holds the unwrapped angle used for the arcs; the wrapped
            // value served only the wall tests above.
            startEdge = (float) startAngle;
            path.moveTo(bounds.centerX(), bounds.centerY());
            path.arcTo(bounds, startEdge, (float) sweep);
            // The moveTo, the arc and the return to the center together form a closed wedge.
            path.lineTo(bounds.centerX(), bounds.centerY());
            // The wall spans only the part of the slice between its edges and the 90 or 270 degree
            // boundary. A front start uses the next 90 degree boundary after the start edge.
            if (startOnWall || endOnWall) {
                float wallStart;
                if (startOnWall) {
                    wallStart = startEdge;
                } else {
                    // For example, startAngle 30 gives 0 + 90 = 90, and startAngle 300 gives 450,
                    // which is the 90 degree point one turn later.
                    wallStart = (float) (startAngle - startAngle % 360 + (startAngle % 360 <= 90 ? 90 : 450));
                }
                float wallEnd;
                if (endOnWall) {
                    wallEnd = (float) endAngle;
                } else {
                    wallEnd = 270.0f;
                }
                // For example, a slice from 30 to 200 degrees gets wallStart 90, wallEnd 200 and
                // wallSweep 110.
                float wallSweep = wallEnd - wallStart;
                path = slice.connectorPath;
                path.moveTo(bounds.centerX(), bounds.centerY());
                // An arcTo with zero sweep adds a line from the current point to the oval at that
                // angle, so the wall begins on the outer rim.
                path.arcTo(bounds, wallStart, 0.0f);
                // The wall path goes down the gap to the shifted oval, follows it, crosses back
                // and returns along the main oval, which closes the wall outline.
                path.rLineTo((float) (-this.gapWidth), 0.0f);
                path.arcTo(shiftedBounds, wallStart, wallSweep);
                path.rLineTo((float) this.gapWidth, 0.0f);
                path.arcTo(bounds, wallEnd, -wallSweep);
            }
            // Rim lines run from the center to each slice edge. Where an edge lies in the wall
            // range, the line is extended by the gap so it outlines that side of the wall.
            path = slice.rimPath;
            path.moveTo(bounds.centerX(), bounds.centerY());
            path.arcTo(bounds, startEdge, 0.0f);
            if (startOnWall) {
                path.rLineTo((float) (-this.gapWidth), 0.0f);
            }
            path.moveTo(bounds.centerX(), bounds.centerY());
            path.arcTo(bounds, (float) endAngle, 0.0f);
            if (endOnWall) {
                path.rLineTo((float) (-this.gapWidth), 0.0f);
            }
            startAngle = endAngle;
        }
        invalidate();
    }

    public ArrayList<ChartSlice> getSlices() {
        return this.slices;
    }

    /**
     * All paths go through the canvas matrix. Walls are drawn first so that each top wedge covers
     * them, and the rims and outline are drawn last, on top.
     */
    protected void onDraw(Canvas canvas) {
        canvas.concat(this.matrix);
        Iterator it = this.slices.iterator();
        while (it.hasNext()) {
            ChartSlice chartSlice = (ChartSlice) it.next();
            canvas.drawPath(chartSlice.connectorPath, chartSlice.fillPaint);
        }
        // innerPath outlines the shifted oval.
        canvas.drawPath(this.innerPath, this.strokePaint);
        it = this.slices.iterator();
        while (it.hasNext()) {
            ChartSlice chartSlice = (ChartSlice) it.next();
            canvas.drawPath(chartSlice.slicePath, chartSlice.fillPaint);
            canvas.drawPath(chartSlice.rimPath, this.strokePaint);
        }
        canvas.drawPath(this.outlinePath, this.strokePaint);
    }

    protected void onLayout(boolean z, int i, int i2, int i3, int i4) {
        float width = (float) (getWidth() / 2);
        float height = (float) (getHeight() / 2);
        this.matrix.reset();
        // The x axis is scaled by 0.665 before the -90 degree rotation, so the squash ends up
        // vertical and the pie reads as a tilted disc. Both steps pivot on the view center.
        this.matrix.postScale(0.665f, 0.95f, width, height);
        this.matrix.postRotate(-90.0f, width, height);
        layoutSlices();
    }

    /**
     * Takes effect on the next layoutSlices call. The angle is in degrees, measured in path space.
     */
    public void setOriginAngle(int i) {
        this.originAngle = i;
    }
}
