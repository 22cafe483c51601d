/*
 * Bundles a timer view with an active flag, an angle and a duration, stored exactly as the
 * constructor receives them; the view reference is final while the three values stay mutable.
 */
package com.briroto.android.controls;

/**
 * Holds a minimal set of timer state.
 */
class TimerSnapshot {

    TimerSnapshot(GTimerView timerView, boolean isActive, double angle, int duration) {
        this.timerView = timerView;
        this.isActive = isActive;
        this.angle = angle;
        this.duration = duration;
    }

    // *********************************************************************************************
    //
    // Representation
    //
    // *********************************************************************************************

    // State
    final GTimerView timerView;
    boolean isActive;
    double angle;
    int duration;
}
