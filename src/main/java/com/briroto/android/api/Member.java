package com.briroto.android.api;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GLocation;

/**
 * Information for a member.
 *
 */
public interface Member extends Listenable
{
    /**
     * Accessor for the member id.
     */
    public String getId();

    /**
     * Accessor for whether the member is active or not.
     *
     * @return active state of member.
     */
    public boolean isActive();

    /**
     * Accessor for nickname
     *
     * @return the nickname
     */
    public String getNickname();

    /**
     * Gets the icon source information for this member.
     *
     * @return icon source
     */
    public ImageSource getIcon();

    /**
     * Accessor for last known location
     *
     * @return the location information for this member
     */
    public GLocation getLocation();

    /**
     * Returns the active ticket for this member.
     *
     * @return ticket
     */
    public Ticket getActiveTicket();

    /**
     * Returns the latest ticket for this member.
     *
     * @return ticket
     */
    public Ticket getLatestTicket();

    /**
     * Returns all tickets for this member.
     *
     * @return ticket list
     */
    public GArray<Ticket> getTickets();

    /**
     * Returns the ticket with the given ID that is currently associated with this member.
     *
     * @param id the id of the ticket
     *
     * @return ticket belonging to this member that matches the id
     */
    public Ticket getTicket(String id);

    /**
     * Returns whether or not this member has the ticket with the given id.
     *
     * @return true if this member has the ticket, otherwise false.
     */
    public boolean hasTicket(String id);

    /**
     * Sets the icon of this member.
     *
     * @return true if successful, otherwise false
     */
    public boolean setIcon(GDrawable drawable);

    /**
     * Boolean value indicating whether this member is hidden.
     *
     * @return true is this member is hidden, otherwise false
     */
    public boolean isHidden();

    /**
     * Boolean value indicating whether the given member is muted or not.
     *
     * @return true if muted, otherwise false
     */
    public boolean isMuted();

    /**
     * Overload that also takes a url; the icon may be given by url, drawable or both.
     */
    public boolean setIcon(String url, GDrawable icon);
}
