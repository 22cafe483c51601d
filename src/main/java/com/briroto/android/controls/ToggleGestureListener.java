package com.briroto.android.controls;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;

/**
 * Performs gesture processing for a toggle button.
 */
class ToggleGestureListener extends GestureDetector.SimpleOnGestureListener {

    // *********************************************************************************************
    //
    // Public API
    //
    // *********************************************************************************************

    /**
     * Creates a new listener with the target toggle button for the callbacks.
     */
    ToggleGestureListener(ToggleButton toggleButton) {
        this.toggleButton = toggleButton;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Check for drag left of more than two pixels that goes to off if we're on.
        if (distanceX > 2.0f) {
            if (toggleButton.isChecked()) {
                toggleButton.playSoundEffect(SoundEffectConstants.CLICK);
                toggleButton.setChecked(false);
            }
        }

        // Check for drag right of more than two pixels if we're off, that goes to on.
        else if (distanceX < -2.0f) {
            if (!toggleButton.isChecked()) {
                toggleButton.playSoundEffect(SoundEffectConstants.CLICK);
                toggleButton.setChecked(true);
            }
        }

        // Declare we processed this event.
        return true;
    }

    /* (non-Javadoc)
     * @see android.view.GestureDetector.SimpleOnGestureListener#onSingleTapUp(android.view.MotionEvent)
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Toggle when the user taps the button.
        toggleButton.playSoundEffect(SoundEffectConstants.CLICK);
        toggleButton.toggle();

        // Declare we processed this event.
        return true;
    }

    final ToggleButton toggleButton;
}
