/*
 * Relays gesture detector callbacks to the timer view's handleTouchAt, passing the touch
 * coordinates and a pair of flags that differ for each gesture kind. Down, scroll and single tap
 * are each mapped to their own flag combination.
 */
package com.briroto.android.controls;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Forwards down, scroll and single tap gestures to the timer view.
 */
class TimerGestureListener extends GestureDetector.SimpleOnGestureListener {

    // *********************************************************************************************
    //
    // Public API
    //
    // *********************************************************************************************

    TimerGestureListener(GTimerView timerView) {
        this.timerView = timerView;
    }

    /* (non-Javadoc)
     * @see android.view.GestureDetector.SimpleOnGestureListener#onDown(android.view.MotionEvent)
     */
    @Override
    public boolean onDown(MotionEvent e) {
        // Down passes both flags as true and hands the view's answer back as this gesture's
        // result.
        return timerView.handleTouchAt(e.getX(), e.getY(), true, true);
    }

    /* (non-Javadoc)
     * @see android.view.GestureDetector.SimpleOnGestureListener#onScroll(android.view.MotionEvent, android.view.MotionEvent, float, float)
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Uses e2, the latest point of the drag rather than the starting e1; the scroll distances
        // are ignored.
        return timerView.handleTouchAt(e2.getX(), e2.getY(), true, false);
    }

    /* (non-Javadoc)
     * @see android.view.GestureDetector.SimpleOnGestureListener#onSingleTapUp(android.view.MotionEvent)
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A tap passes the first flag as false and discards the view's return value.
        timerView.handleTouchAt(e.getX(), e.getY(), false, true);
        // The tap is always reported as not consumed, whatever the view did.
        return false;
    }

    // *********************************************************************************************
    //
    // Internal State
    //
    // *********************************************************************************************

    // State
    final GTimerView timerView;

}
