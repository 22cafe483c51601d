package com.briroto.android.api;

import com.briroto.android.net.ObjectFactory;

/**
 * Helpers for converting unit codes.
 *
 */
public class Units
{
    /**
     * Every method forwards unchanged to ObjectFactory, so behavior on unknown codes or strings is
     * decided there.
     */
    public static String describeCode(int code)
    {
        return ObjectFactory.describeCode(code);
    }

    public static int parseCode(final String units)
    {
        return ObjectFactory.parseCode(units);
    }

    public static int lookupCode(final String units)
    {
        return ObjectFactory.lookupCode(units);
    }
}
