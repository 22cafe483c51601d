package com.briroto.android.api;

import com.briroto.android.core.GCommon;

/**
 * Provides a simple uniform interface for enabling/disabling an object of interest.
 *
 */
public interface Switchable extends GCommon
{
    /**
     * Set the overall activity state for the object.
     *
     * @param on Activity state of interest.
     */
    public void setEnabled(boolean on);
}
