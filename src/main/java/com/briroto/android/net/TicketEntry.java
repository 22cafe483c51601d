package com.briroto.android.net;

import com.briroto.android.api.ContactInfo;
import com.briroto.android.api.Image;
import com.briroto.android.api.Invite;
import com.briroto.android.core.Persistable;

/**
 * TicketEntry class.
 */
public interface TicketEntry extends Invite, Persistable
{
    /**
     * Entry fields are filled through these setters, as when restored through Persistable.
     */
    public void setContext(AppContext context);
    public AppContext getAppContext();
    public void setState(int state);
    public void setType(int type);
    public void setSender(String sender);
    public void setName(String name);
    public void setAddress(String address);
    public void setAvailable(boolean available);
    public void setPhoneNumber(String phoneNumber);
    public void setUrl(final String url);
    /**
     * setExpireTime and setCreatedTime use long time values.
     */
    public void setExpireTime(long expireTime);
    public void setCreatedTime(long createTime);
    public void setCount(int count);
    public void setIndex(int index);
    public void setMessage(String message);
    public String getMessage();
    public void setText(String text);
    public void setContact(ContactInfo contact);
    /**
     * Links the entry to a ticket, read back with getTicket.
     */
    public void setTicket(Ticket target);
    public Ticket getTicket();
    public void setImage(Image image);
    public Image getImage();
    public void setNote(String note);
    public String getNote();
}
