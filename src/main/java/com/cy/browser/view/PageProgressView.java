/*
 * Draws page-load progress as a blue rectangle from the left edge, covering progress percent of
 * the width. setProgress clamps the value and triggers a redraw.
 */
package com.cy.browser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Thin page-load progress bar: fills progress / 100 of its width from the left.
 */
public class PageProgressView extends View {

    private int progress;
    private final Paint paint = new Paint();

    public PageProgressView(Context context) {
        this(context, null);
    }

    public PageProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF2D8CF0);
    }

    public void setProgress(int progress) {
        // A value of -5 draws nothing and a value of 150 fills the whole width.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void reset() {
        setProgress(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Float division keeps fractions: a 1080px width at 37 draws a 399.6px rectangle.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
