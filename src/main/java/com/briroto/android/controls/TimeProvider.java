package com.briroto.android.controls;

/**
 * Provides poll based access to the current time.
 */
public interface TimeProvider {
    /**
     * Called to retrieve a representation of 'now' for timer calculations.
     * 
     * @return the current time in ms since epoch
     */
    long getTime();
}
