/*
 * Holds one recipient's index, type, address and name, filled in field by field.
 */
package com.briroto.android.net;

import com.briroto.android.core.GCommon;

public class ParsedRecipient implements GCommon
{
    public int index;
    public String type;
    public String address;
    public String name;

    protected ParsedRecipient()
    {
    }
}
