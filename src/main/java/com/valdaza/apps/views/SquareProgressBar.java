/*
 * Stacks a square outline drawn by SquareProgressView over an image. Both views fill the layout,
 * and the image is padded by the outline's width so that it sits inside the border. Colour, width
 * and progress are passed through to the outline.
 */
package com.valdaza.apps.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jrummyapps.rominstaller.R;

/**
 * An image with a square border drawn around it as far as the progress goes.
 */
public class SquareProgressBar extends RelativeLayout {

    private final ImageView image;
    private final SquareProgressView border;

    public SquareProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = new ImageView(context);
        image.setId(R.id.progress_image);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        border = new SquareProgressView(context);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added second, so the border is drawn over the image.
        addView(border, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImage(int resId) {
        image.setImageResource(resId);
    }

    public void setColor(int color) {
        border.setColor(color);
    }

    /** The border's width in dp; the image sits inside it. */
    public void setWidth(int widthDp) {
        border.setWidthInDp(widthDp);
        // Uses the same dp-to-px conversion as the border's stroke. For example, 4 dp at density 2
        // gives an 8 px stroke and 8 px of padding on each side.
        int px = Math.round(widthDp * getResources().getDisplayMetrics().density);
        image.setPadding(px, px, px, px);
    }

    /** 0 to 100. */
    public void setProgress(double progress) {
        border.setProgress(progress);
    }

    public SquareProgressView getSquareProgressView() {
        return border;
    }
}
