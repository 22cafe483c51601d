package com.briroto.android.core;

/**
 * A persisted slot: save, read back, check or remove the stored value; stop releases it.
 */
public interface GPendingValue extends GCommon
{
    public void save(final GValue value);
    public GValue getValue();
    public boolean exists();
    public void remove();
    public void stop();
}
