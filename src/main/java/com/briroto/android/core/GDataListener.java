package com.briroto.android.core;

/**
 * GDataListener is an interface for objects wishing to receive
 * notifications about changes to GValue data.
 */
public interface GDataListener extends GCommon
{
    /**
     * nEventFlags tells what kind of change occurred to the changed value.
     */
    public void writeTo(final GValue changed, final int nEventFlags);
    public void readFrom(final GValue source);
}
