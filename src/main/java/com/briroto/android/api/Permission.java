package com.briroto.android.api;

import com.briroto.android.core.GDataListener;

/**
 * Wrapper for permissions.
 */
public interface Permission extends GDataListener
{
    /**
     * Determine if the given permission is allowed.
     *
     * @param flag Flag indicating the permission of interest.
     */
    public boolean isAllowed(long flag);

    /**
     * Determine if the permission has been explicitly granted.
     *
     * @return Value indicating whether or not the permission has been explicitly
     *         granted.
     */
    public boolean isGranted();
}
