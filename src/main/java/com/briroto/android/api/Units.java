/*
 * Static pass-throughs that hand unit codes and strings to ObjectFactory.
 */
package com.briroto.android.api;

import com.briroto.android.net.ObjectFactory;

/**
 * Helpers for converting unit codes.
 *
 */
public class Units
{
    public static String typeName(int code)
    {
        return ObjectFactory.describeCode(code);
    }

    public static int typeFromString(final String units)
    {
        return ObjectFactory.parseCodeA(units);
    }

    /**
     * Uses parseCodeB, where typeFromString uses parseCodeA.
     */
    public static int detectAddressType(final String units)
    {
        return ObjectFactory.parseCodeB(units);
    }
}
