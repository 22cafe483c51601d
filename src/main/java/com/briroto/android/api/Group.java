package com.briroto.android.api;

import com.briroto.android.core.GArray;

/**
 * Manager of a collection of group participants.
 *
 */
public interface Group extends Listenable
{
    /**
     * Accessor for the unique id for this group.
     *
     * @return id for the group
     */
    public String getId();

    /**
     * Gets the current state of the group
     *
     * @return state of the group
     */
    public int getState();

    /**
     * Gets the name of this group
     *
     * @return the name
     */
    public String getName();

    /**
     * Gets the icon source information for this group.
     *
     * @return icon source
     */
    public ImageSource getImageSource();

    /**
     * Returns the list of participants.
     *
     * @return participant list
     */
    public GArray<Participant> getMembers();

    /**
     * Returns the list of participants.
     *
     * @param sort If true the list is first sorted when a refresh marked it dirty.
     *
     * @return list of participants
     */
    public GArray<Participant> listMembers(boolean sort);

    /**
     * Accessor for the list of invites for this group.
     *
     * @return list of invites
     */
    public GArray<Invite2> getInvites();

    /**
     * Clears the list of invites for this group.
     */
    public void clearInvites();

    /**
     * Returns the participant with the given user id.
     *
     * @param  id  User id of participant of interest.
     *
     * @return participant, or null if not participating.
     */
    public Participant findMember(String id);

    /**
     * Sets the name and icon source of this group.
     *
     * @param name group name
     * @param icon icon source
     */
    public void setNameAndOwner(String name, ImageSource icon);

    /**
     * Invites the given address to this group under the given name.
     *
     * @param invite Object representing the invite.
     * @param nick Participant chosen name.
     *
     * @return success?
     */
    public boolean addInvite(Invite2 invite, String nick);

    /**
     * Leaves this group.
     */
    public void markClosed();
}
