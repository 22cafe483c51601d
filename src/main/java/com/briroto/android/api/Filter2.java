package com.briroto.android.api;

import com.briroto.android.core.GCommon;

/**
 * Decides whether a given Switchable object is accepted.
 *
 */
public interface Filter2 extends GCommon
{
    /**
     * Gives the filter a chance to examine the given object.
     *
     * @param  obj  object to examine
     *
     * @return true if applicable
     */
    public boolean accept(Switchable obj);
}
