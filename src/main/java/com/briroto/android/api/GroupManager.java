package com.briroto.android.api;

import com.briroto.android.core.GArray;

import java.util.Enumeration;

/**
 * The GroupManager is the interface that is used to support
 * interaction with groups.
 *
 */
public interface GroupManager extends Listenable
{
    /**
     * Indicates whether or not the groups are synced.
     *
     * @return true if synced, otherwise false
     */
    public boolean isSynced();

    /**
     * Determines if this group manager has the given group.
     *
     * @param name Fully qualified group name.
     *
     * @return true if this manager has an entry for the given name.
     */
    public boolean hasGroup(String name);

    /**
     * Gets the index of the given group.
     *
     * @param name Fully qualified group name.
     */
    public int getGroupIndex(String name);

    /**
     * Gets the group with the given name.
     *
     * @param name Fully qualified group name.
     *
     * @return group
     */
    public Group getGroup(String name);

    /**
     * Gets the group with the given id.
     *
     * @param groupId ID of group to retrieve.
     *
     * @return group
     */
    public Group getGroupById(String groupId);

    /**
     * Returns an array of groups.
     *
     * @return array of groups
     */
    public GArray<Group> getGroups();

    /**
     * Returns an array of active groups.
     *
     * @return array of active groups
     */
    public GArray<Group> getActiveGroups();

    /**
     * Returns the group matching the given reference name.
     *
     * @param refName Name to look for.
     *
     * @return group, or null if none can be found.
     */
    public Group findGroup(String refName);

    /**
     * Returns whether or not we've loaded anything.
     *
     * @return true if we've loaded something, otherwise false
     */
    public boolean isLoaded();

    /**
     * Adds the given item to this collection.
     *
     * @param group Fully qualified group.
     *
     * @return true if worked, false otherwise
     */
    public boolean addGroup(Group group);

    /**
     * Removes the given item from this collection.
     *
     * @param group Fully qualified group.
     *
     * @return true if worked, false otherwise
     */
    public boolean removeGroup(Group group);

    /**
     * Gets an enumeration object to iterate over all elements in the collection.
     *
     * @return the enumeration object
     */
    public Enumeration<Group> elements();

    /**
     * Gets the index at which a given item lives in this collection.
     *
     * @param group Fully qualified group.
     */
    public int indexOf(Group group);

    /**
     * Gets the last index at which a given item lives in this collection.
     *
     * @param group Fully qualified group.
     */
    public int lastIndexOf(Group group);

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
     * Whether or not the given group is being managed.
     *
     * @param  group  Group to validate.
     *
     * @return true If the given group is being managed.
     */
    public boolean containsGroup(Group group);
}
