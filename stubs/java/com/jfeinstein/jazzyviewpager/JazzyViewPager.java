// Stand-in for JazzyViewPager (com.jfeinstein.jazzyviewpager), which no registry serves.
// Written from the project's calls, on androidx ViewPager: each transition effect is a page
// transformer.
package com.jfeinstein.jazzyviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect {
        Standard, Tablet, CubeIn, CubeOut, FlipVertical, FlipHorizontal, Stack, ZoomIn, ZoomOut, RotateUp, RotateDown, Accordion
    }

    private TransitionEffect effect = TransitionEffect.Standard;
    private final SparseArray<Object> objects = new SparseArray<Object>();

    public JazzyViewPager(Context context) {
        super(context);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransitionEffect getTransitionEffect() {
        return effect;
    }

    public void setTransitionEffect(final TransitionEffect effect) {
        this.effect = effect;
        setPageTransformer(false, effect == TransitionEffect.Standard ? null : new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                transform(effect, page, position);
            }
        });
    }

    /** The page's view for a position (the pages report theirs when created). */
    public void setObjectForPosition(Object object, int position) {
        // Effects here run through ViewPager's page transformer, which hands each page to
        // transform itself, so this map is only stored and read back. JazzyViewPager instead finds
        // the pages it animates by the views registered here, so a page it has no object for does
        // not animate.
        objects.put(position, object);
    }

    public Object getObjectForPosition(int position) {
        return objects.get(position);
    }

    /** position: -1 (left of the screen) to 1 (right of it), 0 in the middle. */
    static void transform(TransitionEffect effect, View page, float position) {
        float p = Math.max(-1, Math.min(1, position));
        float w = page.getWidth(), h = page.getHeight();
        switch (effect) {
            case Tablet:
                page.setRotationY(-30 * p);
                break;
            case CubeIn:
            case CubeOut:
                page.setPivotX(p < 0 ? w : 0);
                page.setPivotY(h / 2);
                page.setRotationY((effect == TransitionEffect.CubeOut ? 90 : -90) * p);
                break;
            case FlipHorizontal:
            case FlipVertical:
                page.setAlpha(Math.abs(p) < 0.5f ? 1 : 0);
                page.setTranslationX(-w * p);
                if (effect == TransitionEffect.FlipHorizontal) page.setRotationY(180 * p);
                else page.setRotationX(180 * p);
                break;
            case Stack:
                if (p > 0) page.setTranslationX(-w * p);
                break;
            case ZoomIn:
            case ZoomOut:
                float scale = effect == TransitionEffect.ZoomIn ? 1 - Math.abs(p) * 0.5f : 1 + Math.abs(p) * 0.5f;
                page.setScaleX(scale);
                page.setScaleY(scale);
                break;
            case RotateUp:
            case RotateDown:
                page.setPivotX(w / 2);
                page.setPivotY(effect == TransitionEffect.RotateDown ? h : 0);
                page.setRotation((effect == TransitionEffect.RotateDown ? 15 : -15) * p);
                break;
            case Accordion:
                page.setPivotX(p < 0 ? 0 : w);
                page.setScaleX(1 - Math.abs(p));
                break;
            default:
                break;
        }
    }
}
