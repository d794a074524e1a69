/*
 * Clips the normal ImageView drawing to the largest centered circle, then draws a ring over its
 * edge; the ring is 2 dp wide and white unless setBorderColor changes it.
 */
package com.cy.browser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView shown as a circle with a thin border ring (the avatar of the more menu).
 */
public class CircleImageView extends ImageView {

    private final Path clipPath = new Path();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.WHITE);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius fits the shorter side: a 100 x 80 view gets 40.
        float radius = Math.min(cx, cy);
        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        // Save and restore limit the clip to the image, so the ring drawn afterwards is not cut.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
        // Inset by half the stroke so the ring lies inside the view: at density 3 the stroke is 6
        // px and spans radius 34 to 40.
        canvas.drawCircle(cx, cy, radius - borderPaint.getStrokeWidth() / 2, borderPaint);
    }
}
