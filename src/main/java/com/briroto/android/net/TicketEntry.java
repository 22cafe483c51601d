package com.briroto.android.net;

import com.briroto.android.api.Ticket;
import com.briroto.android.api.Contact;
import com.briroto.android.api.ImageSource;
import com.briroto.android.api.Invite2;
import com.briroto.android.core.GDataListener;

/**
 * TicketEntry class.
 */
public interface TicketEntry extends Invite2, GDataListener
{
    /**
     * Entry fields are filled through these setters, as when restored through Persistable.
     */
    public void bindBriroto(AppContext context);
    public AppContext getBoundBriroto();
    public void setState(int state);
    public void setType(int type);
    public void setSubtype(String sender);
    public String getBrand();
    public void setBrand(String brand);
    public void setName(String name);
    public void setAddress(String address);
    public void setCreateOnly(boolean available);
    public void setCode(String phoneNumber);
    public void setUrl(final String url);
    /**
     * setCreatedTime and setLastViewTime use long time values.
     */
    public void setCreatedTime(long expireTime);
    public void setLastViewTime(long createTime);
    public void setViewers(int count);
    public void setViewerCount(int index);
    public void setMessage(String message);
    public String getMessage();
    public void setText(String text);
    public void setOwner(Contact contact);
    /**
     * Links the entry to a ticket, read back with getTicket.
     */
    public void setTicket(Ticket target);
    public Ticket getTicket();
    /**
     * Id of the ticket the entry belongs to, as the invites list reports it.
     */
    public void setTicketId(String ticketId);
    public String getTicketId();
    public void setImage(ImageSource image);
    public ImageSource getImage();
    public void setNote(String note);
    public String getNote();
    /**
     * The person the entry was matched to, set once its address is resolved.
     */
    public void resolve(Person person);
    public Person getPerson();
    /**
     * Drops the viewing count once the last view is older than the update interval.
     */
    public void refresh(long now);
}
