/*
 * Pair of strings for two-level ordering; COMPARATOR orders by primary, then secondary, passing
 * each through Helpers.safeString.
 */
package com.briroto.android.hal;

public class SortKey
{
    public String primary;
    public String secondary;

    public SortKey()
    {
    }

    public SortKey(String primary, String secondary)
    {
        this.primary = primary;
        this.secondary = secondary;
    }

    public static final SortKeyComparator COMPARATOR = new SortKeyComparator();
}
