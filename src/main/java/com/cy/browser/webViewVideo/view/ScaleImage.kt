/*
 * An image view that reports drag offsets. It records the touch point on a down event. On each
 * move, it gives the listener the x and y distance from that point along with the event.
 */
package com.cy.browser.webViewVideo.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView

class ScaleImage(context: Context, attrs: AttributeSet?) :
    AppCompatImageView(context, attrs) {
    interface OnScaledListener {
        fun onScaled(f1: Float, f2: Float, motionEvent: MotionEvent)
    }

    private var lastTouchX = 0f

    private var lastTouchY = 0f
    var onScaledListener: OnScaledListener? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(motionEvent: MotionEvent?): Boolean {
        if (motionEvent == null) {
            return super.onTouchEvent(motionEvent)
        }
        // Stops ancestors from taking over the gesture, so move events keep reaching this view.
        parent?.requestDisallowInterceptTouchEvent(true)
        when (motionEvent.action) {
            // Action 0 is ACTION_DOWN and 2 is ACTION_MOVE. Offsets are measured from the down
            // point, not from the last move. For example, a down at (10,10) and a move to (25,4)
            // give (15,-6).
            0 -> {
                lastTouchX = motionEvent.x
                lastTouchY = motionEvent.y
            }
            2 -> onScaledListener?.onScaled(motionEvent.x - lastTouchX, motionEvent.y - lastTouchY, motionEvent)
            else -> {}
        }
        return true
    }
}
