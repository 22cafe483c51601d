package com.briroto.android.net;

import com.briroto.android.core.GCommon;

/**
 * Converts a value of one type into another.
 */
interface Transformer<FROM, TO> extends GCommon
{
    /**
     * @param source The value to convert.
     * @return The converted result.
     */
    public TO convert(FROM source);
}
