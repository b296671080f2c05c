/*
 * Supplies a drag shadow that paints the dragged view's own background drawable, stretched to the
 * view's size, with the touch point at its center.
 */
package com.minevan.soundsampler;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;

class ButtonDragShadow extends View.DragShadowBuilder {

    /**
     * Static, so each new builder replaces the drawable that every instance draws.
     */
    private static Drawable background;

    public ButtonDragShadow(View view) {
        super(view);
        background = view.getBackground();
    }

    public void onDrawShadow(Canvas canvas) {
        background.draw(canvas);
    }

    public void onProvideShadowMetrics(Point shadowSize, Point touchPoint) {
        int width, height;

        width = getView().getWidth();
        height = getView().getHeight();

        background.setBounds(0, 0, width, height);
        shadowSize.set(width, height);
        touchPoint.set(width / 2, height / 2);
    }
}
