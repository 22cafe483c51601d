package com.briroto.android.net;

import com.briroto.android.api.ContactEntry;
import com.briroto.android.api.ContactInfo;

/**
 * ContactEntry2 class.
 */
public interface ContactEntry2 extends ContactEntry
{
    /**
     * Fields are filled through setters; setEntry links another entry of this type.
     */
    public void setLabel(String label);
    public void setState(int state);
    public void setType(int type);
    public void setAppId(final String appId);
    public void setName(final String name);
    public void setAddress(final String address);
    public void setCount(int count);
    public void setContact(ContactInfo contact);
    /**
     * Links another entry of this type to this one.
     */
    public void setEntry(ContactEntry2 entry);
}
