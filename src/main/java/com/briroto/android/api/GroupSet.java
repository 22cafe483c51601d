package com.briroto.android.api;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

import java.util.Enumeration;

/**
 * Interface for a group set.
 *
 */
public interface GroupSet extends GCommon
{
    /**
     * Gets the user's own member of the group set
     *
     * @return the member
     */
    public Member getSelf();

    /**
     * Gets the route of the group set
     *
     * @return the route
     */
    public Route getRoute();

    /**
     * Gets the members in the group set
     *
     * @return array of members
     */
    public GArray<Member> getMembers();

    /**
     * Sets whether the group set is active.
     *
     * @param active
     */
    public void setActive(boolean active);

    /**
     * Returns whether or not we've loaded anything.
     *
     * @return true if we've loaded something, otherwise false
     */
    public boolean isLoaded();

    /**
     * Gets all members in the group set
     *
     * @return array of all members
     */
    public GArray<Member> getAllMembers();

    /**
     * Sets group muted or not
     */
    public void setMuted(boolean muted);

    /**
     * Sets the maximum size of the group set
     *
     * @param maxsize
     */
    public void setMaxSize(int maxsize);

    /**
     * Returns the number of currently available items for this group set.
     *
     * @return the number of currently available items for this group set.
     */
    public int getSize();

    /**
     * Gets the index at which a given item lives in this collection.
     *
     * @param member Member of interest.
     */
    public int indexOf(Member member);

    /**
     * Gets the last index at which a given item lives in this collection.
     *
     * @param member Member of interest.
     */
    public int lastIndexOf(Member member);

    /**
     * Gets the number of times a given item appears in this collection.
     *
     * @param member Member of interest.
     */
    public int countOf(Member member);

    /**
     * Gets an enumeration object to iterate over all elements in the collection.
     *
     * @return the enumeration object
     */
    public Enumeration<Member> elements();

    /**
     * Clear the collection
     */
    public void clear();

    /**
     * Indicates that the collection should be kept in sorted order.
     *
     * @param doSort State that indicates whether or not this collection should sort
     */
    public void setSorted(boolean doSort);

    /**
     * Returns whether or not this collection is sorted.
     *
     * @return true if it's sorted, false otherwise
     */
    public boolean isSorted();

    /**
     * Gets the member with the given id.
     *
     * @param id id of member
     *
     * @return member with the given id
     */
    public Member getMemberById(String id);

    /**
     * Gets the member with the given name.
     *
     * @param name name of member
     *
     * @return the member
     */
    public Member getMemberByName(String name);

    /**
     * Gets the ticket with the given id.
     *
     * @param id id of ticket
     *
     * @return the ticket
     */
    public Ticket getTicket(String id);

    /**
     * Starts and stops polling a tracked member; each returns the member's new reference count.
     */
    public int startTracking(Member member);
    public int stopTracking(Member member);

    /**
     * Gets the sync mode; in mode 1 only each member's main ticket is synced.
     */
    public int getMode();
}
