/*
 * Declares a read-only view of a contact: whether it is available, its name, and its avatar as a
 * GDrawable.
 */
package com.briroto.android.hal;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GDrawable;

public interface ContactInfo extends GCommon
{
    /**
     * Whether this contact is available.
     */
    public boolean isAvailable();
    
    /**
     * Return the name of the contact.
     *
     * @return Name of the contact
     */
    public String getName();
    
    public GDrawable getAvatar();
}
