/*
 * Holds the label, raw address and normalized address shared by the typed contact entries, and
 * returns both addresses; subclasses fill the fields.
 */
package com.briroto.android.net;

abstract class ContactEntry extends BaseConfigHandler
{
    /**
     * {@inheritDoc}
     */
    public String getAddress()
    {
        return mAddress;
    }

    /**
     * {@inheritDoc}
     */
    public String getNormalizedAddress()
    {
        return mNormalizedAddress;
    }

    // Core properties.
    protected String mLabel;
    protected String mAddress;
    protected String mNormalizedAddress;
}
