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
    public ImageSource getAvatar();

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
    public boolean setAvatar(GDrawable drawable);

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
     * Sets nickname and icon together; either may be null, and false is returned when both are.
     */
    public boolean setIcon(String nickname, GDrawable icon);

    /** Renames this member; only the self member can be renamed. */
    public boolean setNickname(String nickname);

    /** True while the member's profile is not yet settled (any member other than self). */
    public boolean isPending();

    /** True for the self member while it follows the device's own location. */
    public boolean usesOwnLocation();

    /** Stops watching this member; refused for the self member. */
    public boolean stopWatching();
}
