package com.briroto.android.core;

/**
 * Data equality, as opposed to reference identity, for framework objects.
 */
public interface GComparable extends GCommon
{
    /**
     *  Called to determine if this object represents the same data as the passed
     *  object.
     *  @param  object  Object to compare to.
     *  @return true if the objects represent the same data, false if not.
     */
    public boolean isEqual(final GCommon object);
}
