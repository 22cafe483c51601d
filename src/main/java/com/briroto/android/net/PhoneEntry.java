package com.briroto.android.net;

/**
 * Contact entry for a phone number, reported as type 1. The subtype is derived from the label.
 */
public class PhoneEntry extends ContactEntry
{
    /**
     *  Construct a contact entry.
     */
    public PhoneEntry(String label, String address)
    {
        // Store parameters.
        mLabel = label;
        mAddress = address;
        // Normalized from the raw address, so a null number leaves both fields null.
        mNormalizedAddress = normalizePhone(mAddress);
    }

    /**
     * {@inheritDoc}
     */
    public int getType()
    {
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    public String getLabel()
    {
        return mLabel;
    }

    /**
     * {@inheritDoc}
     */
    public int getSubtype()
    {
        // Computed on every call from the label, so changing mLabel changes the subtype.
        return subtypeOf(mLabel);
    }

    /**
     *  Calculates normalized phone number.
     */
    public static String normalizePhone(String phone)
    {
        // Normalize phone to contain just digits and + signs.
        String value = null;
        // A null input returns null, while input with no digits or plus signs returns an empty
        // string.
        if (null != phone)
        {
            // Setup for normalization.
            int length = phone.length();
            StringBuilder sb = new StringBuilder(length);
            char[] chars = phone.toCharArray();

            // Handle each character.
            for (int ii=0; ii<length; ++ii)
            {
                char ch = chars[ii];
                // Keeps only ASCII digits and every '+', in place. For example "+1 (206) 555-0100"
                // becomes "+12065550100".
                if ((ch>='0' && ch<='9') || ('+'==ch))
                    sb.append(ch);
            }

            // Save converted value.
            value = sb.toString();
        }
        return value;
    }

    /**
     *  Converts phone type label to subtype value.
     */
    public static int subtypeOf(String label)
    {
        // Any unrecognized or null label maps to 10. Matching ignores case, so "MOBILE" gives 0.
        int subtype = 10;
        if (null == label)
            subtype = 10;
        else if (label.equalsIgnoreCase("mobile"))
            subtype = 0;
        else if (label.equalsIgnoreCase("iphone"))
            subtype = 1;
        else if (label.equalsIgnoreCase("work"))
            subtype = 2;
        return subtype;
    }
}
