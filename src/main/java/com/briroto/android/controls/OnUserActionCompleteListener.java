package com.briroto.android.controls;

/**
 * Callback invoked when a user action on a {@link GTimerView} has been completed.
 */
public interface OnUserActionCompleteListener {
    /**
     * Called when a user action on the view has been completed. Receiving this event just
     * indicates that there was user action, not that the state of anything has changed.
     * 
     * @param view the view which fired the event
     */
    void onUserActionComplete(GTimerView view);
}
