package com.briroto.android.api;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GComparable;
import com.briroto.android.core.GValue;

/**
 * Interface used to expose ticket specific information.
 *
 */
public interface Ticket extends Listenable, GComparable
{
    /**
     * Gets the unique ID for this ticket.
     *
     * @return id of ticket
     */
    public String getId();

    /**
     * Method used to determine whether this ticket is owned by current user.
     *
     * @return true if user is owner, false otherwise
     */
    public boolean isOn();

    /**
     * Indicates whether this ticket is sharing or not.
     *
     * @return true if ticket is sharing location
     */
    public boolean isOff();

    /**
     * Indicates if the ticket is pending.
     *
     * @return pending state
     */
    public boolean requestRefresh();

    /**
     * Gets data "attached" to this ticket.
     *
     * @return data associated to ticket
     */
    public GValue getVisibility();

    /**
     * Indicates whether this ticket is visible.
     *
     * @return visibility of ticket
     */
    public boolean isVisible();

    /**
     * Gets a status string describing the last known state of this ticket.
     *
     * @return status of ticket
     */
    public String getSubtitle();

    /**
     * The ticket state.
     *
     * @return state of ticket
     */
    public int getState();

    /**
     * The identity associated with this ticket.
     */
    public Identified getIdentity();

    /**
     * The member associated with this ticket.
     *
     * @return the member data
     */
    public Member getMember();

    /**
     * Whether or not the ticket is active.
     *
     * @return true if active, false otherwise
     */
    public boolean isActive();

    /**
     * Indicates whether the server has started this ticket (state 16); a ticket still being
     * created (state 2) has not.
     *
     * @return true if started
     */
    public boolean hasStarted();

    /**
     * Whether or not the ticket has completed.
     *
     * @return completion status
     */
    public boolean isCompleted();

    /**
     * The invites associated with this ticket.
     *
     * @return invites associated with this ticket
     */
    public GArray<Invite2> getInvites();

    /**
     * Gets the duration of activity for this ticket.
     *
     * @return duration of ticket
     */
    public int getDuration();

    /**
     * Get the start time for this ticket.
     *
     * @return the start time
     */
    public long getStartTime();

    /**
     * Get the expire time for this ticket.
     *
     * @return the expire time
     */
    public long getExpireTime();

	/**
     * Gets the custom message of this ticket.
     *
     * @return the caller's custom message
     */
    public String getMessage();

    /**
     * Returns the destination.
     *
     * @return the destination
     */
    public GPlace getDestination();

    /**
     * Returns the route of this ticket.
     *
     * @return the route
     */
    public Route getRoute();

    /**
     * Set the time when the ticket begins broadcasting.
     *
     * @param when Time when ticket begins broadcasting.
     */
    public void setStartEta(long when);

    /**
     * Get the computed ETA in milliseconds.
     *
     * @return the ETA in milliseconds.
     */
    public long getEtaMillis();

    /**
     * Sets the route.
     */
    public void applyRoute(Route route);

    /**
     * Gets the route currently being shown.
     *
     * @return the active route.
     */
    public Route getActiveRoute();

    /**
     * Returns the schedule, or null if none.
     *
     * @return Schedule object, or null if none.
     */
    public Schedule getSchedule();

    /**
     * Get an invite based on the invite ID
     *
     * @return invite
     */
    public Invite2 getInviteById(String inviteId);

    /**
     * Get an invite based on a name
     *
     * @return invite
     */
    public Invite2 getInviteByName(String gid);

    /**
     * Returns an invite based on the index.
     *
     * @param index Invite index of interest.
     *
     * @return Invite, or null if index is invalid.
     */
    public Invite2 getInviteAt(int index);

    /**
     * Add an invite to the ticket
     *
     * @return true if invited, otherwise false
     */
    public boolean addInvite(Invite2 invite);

    /**
     * Remove an invite from the ticket
     *
     * @return true if removed, otherwise false
     */
    public boolean removeInvite(Invite2 invite);

    /**
     * Returns whether or not the given invite belongs to this ticket.
     *
     * @return true if the given invite is in the list, otherwise false
     */
    public boolean canAddInvite(Invite2 invite);

    /**
     * Indicates whether this ticket has expired or not.
     *
     * @return true if ticket has expired
     */
    public boolean isExpired();


    /**
     * Sets the time when ticket expires.
     *
     * @param when time when ticket expires
     */
    public void setExpireTime(long when);

    /**
     * Set the credentials being used to communicate with this ticket.
     *
     * @return whether or not we could set the credentials
     */
    public boolean setVisibility(String name, String password);

    /**
     * Modifies the duration, message and destination of this ticket.
     *
     * @param duration Duration of the ticket
     * @param message Message of the ticket
     * @param destination Destination of the ticket
     *
     * @return true if successful, otherwise false
     */
    public boolean modify(int duration, String message, GPlace destination);

    /**
     * Modifies this ticket in response to a change in duration.
     *
     * @param duration The duration for this ticket
     *
     * @return true if valid value, otherwise false
     */
    public boolean extendDuration(int duration);

    /**
     * Modify this ticket's visibility and sharing state as specified.
     *
     * @param visible Modify visible state for this ticket.
     * @param sharing Modify sharing state for this ticket.
     *
     * @return true if successful.
     */
    public boolean clearFields(boolean visible, boolean sharing);

    /**
     * Returns whether or not there are pending changes.
     *
     * @return true if there are pending changes, otherwise false
     */
    public boolean clearDetails();

    /**
     * Records the occurence of an event with an optional value.
     *
     * @return success
     */
    public boolean putField(long when, String event, GValue value);

    /**
     * Gets the value for the given event.
     *
     * @return event value (could be null)
     */
    public GValue getField(long timeUTC, String key);

    /**
     * Indicates whether this ticket is muted.
     *
     * @return true if ticket is muted
     */
    public boolean requestRemoval();

    /**
     * Sets the provided value as a ticket property.
     *
     * @param  key    Key of the property.
     * @param  value  Value of the property.
     */
    public void setGroup(String key, GValue value);

    /**
     * Gets whether or not this ticket only exists locally.
     *
     * @return Value indicating whether or not local-only.
     */
    public boolean isLocal();

    /**
     * Used to make a copy of a ticket.
     *
     * @return Copy of Ticket.
     */
    public Ticket copy();
}
