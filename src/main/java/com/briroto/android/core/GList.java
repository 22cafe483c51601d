package com.briroto.android.core;

import java.util.Enumeration;

/**
 * Ordered sequence that can be walked from either end.
 */
public interface GList<T> extends GCommon, Iterable<T>
{
    public int length();

    public T getFirst();
    public T getLast();

    public Enumeration<T> elements();
    public Enumeration<T> reverseElements();

    public GList<T> reverse();
}
