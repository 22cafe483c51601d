/*
 * Wraps an e-mail address with its label and keeps a normalized copy for matching. It reports a
 * fixed type code, subtype zero and the label as given.
 */
package com.briroto.android.net;

public class EmailEntry extends ContactEntry
{
    /**
     *  Construct an email contact entry.
     */
    public EmailEntry(String label, String email)
    {
        // Store parameters.
        mLabel = label;
        mAddress = email;
        mNormalizedAddress = normalizeEmail(mAddress);
    }

    /**
     * {@inheritDoc}
     */
    public int getType()
    {
        return 2;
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
        return 0;
    }

    /**
     *  Calculate normalized email.
     */
    public static String normalizeEmail(String email)
    {
        return ((null == email) ? null : email.trim().toLowerCase());
    }
}
