package com.briroto.android.core;

/**
 * A persisted slot: set, read back, or remove the stored value.
 */
public interface GPendingValue extends GCommon
{
    public void setValue(final GValue value);
    public GValue getValue();
    public void remove();
}
