/*
 * Renders custom views off-screen under Robolectric's native graphics mode and checks the colours
 * of chosen pixels. Each test builds a view and passes it to draw, which gives it an exact size
 * and paints it into a new bitmap. The test then reads pixels back; any pixel a view leaves
 * unpainted keeps 0, the fully transparent value a new ARGB_8888 bitmap starts with.
 */
package com.valdaza.apps.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.android.deskclock.AndroidClockTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * EXACTLY specs force the view to the given size whatever it asks for. Layout places it at the
     * bitmap's origin, so view coordinates and pixel coordinates match.
     */
    private static Bitmap draw(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static PieChart.PieSlice slice(int color, long value) {
        PieChart.PieSlice slice = new PieChart.PieSlice();
        slice.color = color;
        slice.value = value;
        return slice;
    }

    @Test
    public void pieChartDrawsEachSliceInItsShare() {
        PieChart chart = new PieChart(context);
        chart.setSkinParams(Color.WHITE);
        chart.setSlices(Arrays.asList(slice(Color.RED, 1), slice(Color.BLUE, 3)));
        chart.setState(1);
        Bitmap bitmap = draw(chart, 100, 100);
        // red sweeps 90 degrees clockwise from 30 (lower right), blue the rest
        assertEquals(Color.RED, bitmap.getPixel(57, 80));
        // In the 100x100 chart, values 1 and 3 give red a quarter of the circle. (57,80) lies 7
        // right of and 30 below the centre, about 77 degrees clockwise from the right, so it falls
        // in red's arc. (50,20) straight up and (20,50) to the left both fall in blue's part.
        assertEquals(Color.BLUE, bitmap.getPixel(50, 20));
        assertEquals(Color.BLUE, bitmap.getPixel(20, 50));
    }

    @Test
    public void pieChartViewDrawsItsSlices() {
        PieChartView chart = new PieChartView(context);
        chart.addSlice(1, PieChartView.colorAt(0));
        chart.addSlice(1, PieChartView.colorAt(5));
        Bitmap bitmap = draw(chart, 200, 200);
        // Two slices of equal value split the circle, and the points 30 above and 30 below the
        // centre are expected to differ in colour. The centre itself must be painted.
        assertNotEquals(0, bitmap.getPixel(100, 100));
        assertNotEquals(bitmap.getPixel(100, 70), bitmap.getPixel(100, 130));
    }

    @Test
    public void roundListViewClipsItsCorners() {
        RoundListView list = new RoundListView(context);
        list.setRoundingRadiusX(40);
        list.setRoundingRadiusY(40);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new String[] {"a", "b", "c"}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                row.setBackgroundColor(Color.GREEN);
                return row;
            }
        });
        Bitmap bitmap = draw(list, 200, 200);
        // Every row is green, so (100,20) inside the first row is green. (1,1) sits in the corner
        // cut off by the 40-pixel radii and stays unpainted.
        assertEquals(Color.GREEN, bitmap.getPixel(100, 20));
        assertEquals(0, bitmap.getPixel(1, 1));
    }

    @Test
    public void clockTextViewDrawsItsText() {
        AndroidClockTextView clock = new AndroidClockTextView(context);
        clock.setTextColor(Color.BLACK);
        clock.setText("12:45");
        Bitmap bitmap = draw(clock, 200, 60);
        boolean inked = false;
        // Any pixel more than half opaque counts as ink, and both loops stop at the first one
        // found.
        for (int x = 0; x < 200 && !inked; x++) {
            for (int y = 0; y < 60 && !inked; y++) {
                inked = Color.alpha(bitmap.getPixel(x, y)) > 128;
            }
        }
        assertTrue(inked);
    }
}
