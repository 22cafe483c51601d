/*
 * Counts references per key in a hashtable; a key is present only while its count is above zero.
 * The batch methods call increment or decrement once for each element of an array, so duplicates
 * count more than once.
 */
package com.briroto.android.net;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

import java.util.Enumeration;
import java.util.Hashtable;

class RefCounter<T> implements GCommon
{
    public RefCounter()
    {
        _counts = new Hashtable<T, Long>();
    }

    public void incrementAll(GArray<T> list)
    {
        int count = list.length();
        for  (int ii = 0; ii < count; ++ii)
        {
            increment(list.at(ii));
        }
    }

    public void decrementAll(GArray<T> list)
    {
        int count = list.length();
        for  (int ii = 0; ii < count; ++ii)
        {
            decrement(list.at(ii));
        }
    }

    public void clear()
    {
        _counts.clear();
    }

    public int increment(T key)
    {
        Long ref = _counts.get(key);
        // A key's first increment stores 1.
        long counter = (null == ref) ? 1 : (ref.longValue() + 1);
        _counts.put(key, counter);
        // Counts are held as long but returned truncated to int.
        return (int)counter;
    }

    public int decrement(T key)
    {
        Long ref = _counts.get(key);
        if  (null == ref)
        {
            // Unknown keys are not added; -1 signals that there was no entry.
            return -1;
        }

        long counter = ref.longValue() - 1;
        // Reaching zero removes the key; for example count 1 becomes 0, the key is dropped and
        // getCount then returns 0.
        if  (0 == counter)
        {
            _counts.remove(key);
        }
        else
        {
            _counts.put(key, counter);
        }

        return (int)counter;
    }

    public int getCount(T key)
    {
        Long ref = _counts.get(key);
        return (null == ref) ? 0 : (int)ref.longValue();
    }

    public Enumeration<T> keys()
    {
        // Enumerates the keys currently held, which are exactly those with a count above zero.
        return _counts.keys();
    }

    private Hashtable<T, Long> _counts;
}
