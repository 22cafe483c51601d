package com.briroto.android.controls;

/**
 * Callback invoked when a {@link TimePickerFragment} has been dismissed.
 */
public interface DismissListener {
    /**
     * Called when the fragment is destroyed without the user having confirmed it.
     * 
     * @param fragment the fragment which was dismissed
     */
    void onDismissed(TimePickerFragment fragment);
}
