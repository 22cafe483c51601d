package com.briroto.android.controls;

/**
 * Callback invoked when the {@link GTimerView}'s duration changes.
 */
public interface OnDurationChangedListener {
    
    /**
     * Called when the GTimerView's duration has changed.
     *
     * @param view the view which fired the duration changed event
     * @param duration the current duration stored by the view
     */
    void onDurationChanged(GTimerView view, int duration);
}
