package com.briroto.android.controls;

/**
 * Callback invoked when the {@link GTimerView}'s expire time changes.
 */
public interface OnExpireTimeChangedListener {
    /**
     * Called when the view's expire time has changed.
     *
     * @param view the view which fired the expire time changed event
     * @param expireTime the current expire time stored by the view
     */
    void onExpireTimeChanged(GTimerView view, long expireTime);
}
