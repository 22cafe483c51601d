package com.briroto.android.net;

import com.briroto.android.api.Participant2;
import com.briroto.android.api.Contact;

/**
 * ContactEntry2 class.
 */
public interface ContactEntry2 extends Participant2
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
    public void setContact(Contact contact);
    /**
     * Links another entry of this type to this one.
     */
    public void setEntry(ContactEntry2 entry);
}
