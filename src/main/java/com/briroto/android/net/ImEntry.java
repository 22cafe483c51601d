package com.briroto.android.net;

/**
 * Contact entry for an instant message handle, reported as type 4 with subtype 0.
 */
public class ImEntry extends ContactEntry
{
    /**
     *  Construct an instant message contact entry.
     */
    public ImEntry(String label, String handle)
    {
        // Store parameters.
        mLabel = label;
        mAddress = handle;
        // Normalized from the raw handle, so a null handle leaves both fields null.
        mNormalizedAddress = normalizeIm(mAddress);
    }

    /**
     * {@inheritDoc}
     */
    public int getType()
    {
        return 4;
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
     *  Normalizes instant message handle.
     */
    public static String normalizeIm(String im)
    {
        // Trims and lowercases with the same rule as email, and a null input stays null.
        return ((null == im) ? null : im.trim().toLowerCase());
    }
}
