package com.briroto.android.core;

import java.util.Enumeration;

/**
 * Indexed, iterable, enumerable container; at() takes a position from zero to length() minus one.
 */
public interface GArray<T> extends GCommon, Iterable<T>
{
    public abstract int length();
    public abstract T at(final int index);

    public abstract Enumeration<T> elements();

    public abstract GArray<T> clone();
}
