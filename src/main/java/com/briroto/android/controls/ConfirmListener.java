package com.briroto.android.controls;

/**
 * Callback invoked when a {@link TimePickerFragment} button is pressed.
 */
public interface ConfirmListener {
    /**
     * Called on a fragment when the user has indicated they wish to accept our view's changes as a
     * commitment.
     * 
     * @param fragment the {@link TimePickerFragment} which was confirmed
     */
    void onConfirmed(TimePickerFragment fragment);
}
