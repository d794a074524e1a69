/*
 * Turns raw touch events into drag, pinch-scale and fling callbacks on a GestureListener, choosing
 * one of three nested handlers by platform level. A caller gets an instance from create and
 * forwards each MotionEvent to onTouchEvent. SingleTouchHandler holds the drag and fling logic and
 * reads coordinates through getEventX and getEventY. MultiTouchHandler overrides those readers to
 * follow one active pointer and hands off to another pointer when that one lifts.
 * ScaleGestureHandler also feeds every event to a ScaleGestureDetector before the drag logic runs,
 * and all three share the listener field with the scale callback.
 */
package com.cy.browser.view.photowall;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Gesture handler using {@link MotionEvent}, picking an implementation by SDK level.
 *
 */
public abstract class GestureHandler {

    public interface GestureListener {

        /**
         * dx and dy are the movement in pixels since the previously reported drag position, not
         * since the initial touch.
         */
        void onDrag(float dx, float dy);

        /**
         * @param scaleFactor factor relative to the current scale, e.g. 0.25 means
         *                    zoom out to a quarter of the current size.
         */
        void onScale2(float scaleFactor, float focusX, float focusY);

        /**
         * startX and startY are where the finger lifted; the velocities are the tracked finger
         * speed in pixels per second with the sign flipped.
         */
        void onFling(float startX, float startY, float velocityX, float velocityY);

    }

    /**
     * Assigned by create only after construction, so no handler constructor may use it;
     * package-private so the nested handlers and the scale callback can reach it.
     */
    GestureListener listener;

    public static GestureHandler create(Context context, GestureListener listener) {
        GestureHandler handler;
        // Below ECLAIR only single-pointer events exist; from ECLAIR up to before FROYO pointer
        // indices are added; FROYO and later also get a ScaleGestureDetector.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
            handler = new SingleTouchHandler(context);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            handler = new MultiTouchHandler(context);
        } else {
            handler = new ScaleGestureHandler(context);
        }
        handler.listener = listener;
        return handler;
    }

    public abstract boolean onTouchEvent(MotionEvent event);

    /**
     * Lets the caller tell a pinch in progress from a plain drag; of the three handlers, only the
     * detector-backed one can return true.
     */
    public abstract boolean isScaling();

    private static class SingleTouchHandler extends GestureHandler {

        /**
         * Both thresholds are in pixels scaled for the screen density and are read once from
         * ViewConfiguration.
         */
        final float minFlingVelocity;
        final float touchSlop;

        private boolean dragging;
        /**
         * Position of the last reported drag, or of the touch-down point until the slop is passed;
         * the multi-touch subclass also moves it when the active pointer changes.
         */
        float lastX;
        float lastY;
        /**
         * Exists only between a touch-down and the next up or cancel, where it is recycled and
         * cleared.
         */
        private VelocityTracker velocityTracker;

        public SingleTouchHandler(Context context) {
            final ViewConfiguration configuration = ViewConfiguration.get(context);
            minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
            touchSlop = configuration.getScaledTouchSlop();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Uses the unmasked action, so secondary-pointer downs and ups match no case here and
            // are simply consumed.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // remember where we started
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                    lastX = getEventX(event);
                    lastY = getEventY(event);
                    dragging = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    final float x = getEventX(event);
                    final float y = getEventY(event);
                    final float dx = x - lastX;
                    final float dy = y - lastY;
                    // Until dragging starts, lastX and lastY stay at the down point, so the slop
                    // is measured from there. With a slop of 8, a move of (3,4) gives a distance
                    // of 5 and no drag. A later move to (6,8) from the start gives 10, which
                    // starts the drag and reports onDrag(6, 8) at once.
                    if (!dragging) {
                        // Use Pythagoras to see if drag length is larger than
                        // touch slop
                        dragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                    }
                    if (dragging) {
                        listener.onDrag(dx, dy);
                        lastX = x;
                        lastY = y;
                        // Apart from the down event, only moves made while dragging feed the
                        // tracker, so the fling velocity reflects the drag itself.
                        if (velocityTracker != null) {
                            velocityTracker.addMovement(event);
                        }
                    }
                    break;

                // A cancel drops the tracker but leaves dragging set; the next down resets it.
                case MotionEvent.ACTION_CANCEL:
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // A tap that never passed the slop ends here without a fling.
                    if (dragging) {
                        if (velocityTracker != null) {
                            lastX = getEventX(event);
                            lastY = getEventY(event);

                            // Compute velocity in pixels per second
                            velocityTracker.addMovement(event);
                            // The unit of 1000 makes getXVelocity and getYVelocity return pixels
                            // per second.
                            velocityTracker.computeCurrentVelocity(1000);

                            final float vX = velocityTracker.getXVelocity();
                            final float vY = velocityTracker.getYVelocity();

                            // If the velocity is greater than minVelocity, perform a fling
                            if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                                listener.onFling(lastX, lastY, -vX, -vY);
                            }
                        }
                    }
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
            }
            // Always reports the event as handled, whatever its action.
            return true;
        }

        @Override
        public boolean isScaling() {
            return false;
        }

        float getEventX(MotionEvent event) {
            return event.getX();
        }

        float getEventY(MotionEvent event) {
            return event.getY();
        }

    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static class MultiTouchHandler extends SingleTouchHandler {

        /**
         * -1 means no gesture is active. The index is recomputed from this id on every event
         * because a pointer's index can shift as other pointers come and go.
         */
        private int activePointerId = -1;
        private int activePointerIndex = 0;

        public MultiTouchHandler(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Masking strips the pointer index so secondary-pointer actions are recognised.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    activePointerId = event.getPointerId(0);
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    activePointerId = -1;
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    // Any exception while reading pointers leaves the active pointer as it was.
                    try {
                        // The index sits in the high bits: action 0x0106 masks to 0x0100 and
                        // shifts down to 1, which is a pointer-up of the second finger.
                        final int pointerIndex = (event.getAction() &
                                MotionEvent.ACTION_POINTER_INDEX_MASK)
                                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                        final int pointerId = event.getPointerId(pointerIndex);
                        if (pointerId == activePointerId) {
                            // This was our active pointer going up. Choose a new
                            // active pointer and adjust accordingly.
                            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                            activePointerId = event.getPointerId(newPointerIndex);
                            lastX = event.getX(newPointerIndex);
                            lastY = event.getY(newPointerIndex);
                        }
                    } catch (Exception e) {
                    }
                    break;
            }
            // Runs before super so the coordinate readers use this event's index; with no active
            // pointer it looks up pointer id 0.
            activePointerIndex = event.findPointerIndex(activePointerId != -1 ? activePointerId : 0);
            return super.onTouchEvent(event);
        }

        @Override
        float getEventX(MotionEvent event) {
            // When the index is unusable, for example -1 from findPointerIndex, and getX throws,
            // this falls back to the first pointer's x.
            try {
                return event.getX(activePointerIndex);
            } catch (Exception e) {
                return event.getX();
            }
        }

        @Override
        float getEventY(MotionEvent event) {
            try {
                return event.getY(activePointerIndex);
            } catch (Exception e) {
                return event.getY();
            }
        }

    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    private static class ScaleGestureHandler extends MultiTouchHandler {

        /**
         * Returning true from onScale marks the change as consumed, so the detector restarts its
         * baseline and each scaleFactor is relative to the previous callback, as the listener
         * contract expects.
         */
        private final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                listener.onScale2(detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Accepting every scale start lets the detector go on to report the pinch.
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
            }

        };

        private final ScaleGestureDetector scaleDetector;

        public ScaleGestureHandler(Context context) {
            super(context);
            scaleDetector = new ScaleGestureDetector(context, scaleListener);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The detector sees every event first and its result is ignored, so drag and fling
            // handling still runs during a pinch; callers use isScaling to tell the two apart.
            scaleDetector.onTouchEvent(event);
            return super.onTouchEvent(event);
        }

        @Override
        public boolean isScaling() {
            return scaleDetector.isInProgress();
        }

    }

}
