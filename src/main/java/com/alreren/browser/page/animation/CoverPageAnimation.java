/*
 * Renders a cover-style turn by drawing the middle cached page bitmap at the origin; touch
 * handling, bitmap rotation and the still frame come from ThreeBitmapPageAnimation.
 */
package com.alreren.browser.page.animation;

import android.graphics.Canvas;
import android.view.View;

public class CoverPageAnimation extends ThreeBitmapPageAnimation{

    public CoverPageAnimation(int width, int height, View view, PageTurnListener listener) {
        super(width, height, view, listener);
    }

    @Override
    public void drawContent(Canvas canvas) {
        canvas.drawBitmap(bitmaps.get(1),0,0,null);
    }

    @Override
    public void beginAnimation() {
        super.beginAnimation();
    }
}
