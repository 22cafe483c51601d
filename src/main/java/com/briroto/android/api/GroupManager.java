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
     * Determines if the given group id is valid.
     *
     * @param name Group id.
     *
     * @return true if the id is valid.
     */
    public boolean hasValidId(String name);

    /**
     * Validates the given group id.
     *
     * @param name Group id.
     *
     * @return 0 if valid, else the validation error.
     */
    public int validateId(String name);

    /**
     * Gets the public group with the given id, opening it when not known yet.
     *
     * @param name Group id.
     *
     * @return group
     */
    public Group getGroup(String name);

    /**
     * Creates a new group with the given name.
     *
     * @param name Name of the group.
     *
     * @return group
     */
    public Group createGroup(String name);

    /**
     * Returns an array of pending (invited) groups.
     *
     * @return array of groups
     */
    public GArray<Group> getPendingGroups();

    /**
     * Returns an array of joined groups.
     *
     * @return array of joined groups
     */
    public GArray<Group> getGroups();

    /**
     * Returns the joined group with the given id.
     *
     * @param id Id to look for.
     *
     * @return group, or null if none can be found.
     */
    public Group findGroup(String id);

    /**
     * Returns whether any joined group is ready (state 4 with an id).
     *
     * @return true if a group is ready, otherwise false
     */
    public boolean hasReadyGroups();

    /**
     * Accepts the given pending group and joins it.
     *
     * @param group Pending group.
     *
     * @return true if a join is pending, false otherwise
     */
    public boolean deleteGroup(Group group);

    /**
     * Declines the given pending group.
     *
     * @param group Pending group.
     *
     * @return true if worked, false otherwise
     */
    public boolean restoreGroup(Group group);

    /**
     * Gets an enumeration over the retained (watched) groups.
     *
     * @return the enumeration object
     */
    public Enumeration<Group> elements();

    /**
     * Retains (watches) the given group.
     *
     * @param group Group to watch.
     *
     * @return new reference count
     */
    public int retainGroup(Group group);

    /**
     * Releases the given group.
     *
     * @param group Group to release.
     *
     * @return new reference count
     */
    public int releaseGroup(Group group);

    /**
     * Retains every joined group once more.
     */
    public void refreshAll();

    /**
     * Releases every joined group, once or until no reference remains.
     *
     * @param expire true to release all references
     */
    public void releaseAll(boolean expire);

    /**
     * Returns whether a retained group is ready to be polled.
     *
     * @return true if there is group data to poll, false otherwise
     */
    public boolean hasPendingData();

    /**
     * Whether or not the given group is retained (watched).
     *
     * @param  group  Group to validate.
     *
     * @return true If the given group is being managed.
     */
    public boolean isRetained(Group group);
}
