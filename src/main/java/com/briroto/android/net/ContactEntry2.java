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
    public void setType(String label);
    public void setState(int state);
    public void setStatus(int type);
    public void setId(final String appId);
    public void setUserName(final String name);
    public void setDisplayName(final String address);
    public void setAuthMode(int count);
    public void setUser(Contact contact);
    /**
     * Links another entry of this type to this one.
     */
    public void mergeFrom(ContactEntry2 entry);
}
