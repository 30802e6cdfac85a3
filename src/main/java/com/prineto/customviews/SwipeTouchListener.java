/*
 * Turns raw touches on a view into up or down swipe callbacks. onTouch passes each event to a
 * GestureDetector, whose listener judges a fling by its start and end points and its speed, then
 * calls one of two empty hooks for subclasses to override.
 */
package com.prineto.customviews;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports vertical flings as onSwipeTop (finger moved up) or onSwipeBottom (finger moved down).
 */
public class SwipeTouchListener implements View.OnTouchListener {

    /**
     * Minimum fling distance in pixels and speed in pixels per second; both tests use "greater
     * than", so exactly 100 is not a swipe.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector mGestureDetector;

    public SwipeTouchListener(Context context) {
        mGestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Taking the down event is what lets the detector see the rest of the gesture.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e2 == null) {
                return false;
            }
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            // Example: diffX 30, diffY -150, velocityY -400 is mostly vertical, beyond 100 px and
            // fast enough, so diffY being negative leads to onSwipeTop.
            if (Math.abs(diffY) > Math.abs(diffX) && Math.abs(diffY) > SWIPE_THRESHOLD
                    && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                if (diffY > 0) {
                    onSwipeBottom();
                } else {
                    onSwipeTop();
                }
                return true;
            }
            return false;
        }
    }
}
