package com.briroto.android.hal;

import java.util.Comparator;

/**
 * Raw Comparator: passing anything other than a SortKey throws ClassCastException.
 */
public class SortKeyComparator implements Comparator
{
    public int compareEntries(SortKey m1, SortKey m2)
    {
        // First compare the primary
        int nResult = Helpers.safeString(m1.primary).compareTo(Helpers.safeString(m2.primary));

        // If they are equal then compare the secondary
        if (0 == nResult)
        {
            // The secondary key only decides ties, so ("a","z") sorts before ("b","a").
            nResult = Helpers.safeString(m1.secondary).compareTo(Helpers.safeString(m2.secondary));
        }

        // return the result
        return nResult;
    }

    public int compare(Object o1, Object o2)
    {
        // Delegate
        return compareEntries((SortKey)o1, (SortKey)o2);
    }
}
