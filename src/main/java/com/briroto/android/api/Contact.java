package com.briroto.android.api;

import com.briroto.android.core.GCommon;

/**
 * Contact information.
 *
 */
public interface Contact extends GCommon
{
    /**
     * Gets the type of this contact.
     *
     * @return type of contact
     */
    public int getType();

    /**
     * Gets the value associated with this contact.
     *
     * @return address specific to type of contact
     */
    public String getValue();

    /**
     * Gets the label for this contact.
     *
     * @return information for contact
     */
    public String getLabel();
}
