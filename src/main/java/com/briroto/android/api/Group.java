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
    public ImageSource getIcon();

    /**
     * Returns the list of participants.
     *
     * @return participant list
     */
    public GArray<Participant> getParticipants();

    /**
     * Returns the list of participants.
     *
     * @param filterPending If true we will exclude pending participants.
     *
     * @return list of participants
     */
    public GArray<Participant> listParticipants(boolean filterPending);

    /**
     * Accessor for the list of invites for this group.
     *
     * @return list of invites
     */
    public GArray<Invite2> getInvites();

    /**
     * Leaves this group.
     */
    public void leave();

    /**
     * Returns the participant with the given user id.
     *
     * @param  id  User id of participant of interest.
     *
     * @return participant, or null if not participating.
     */
    public Participant getParticipant(String id);

    /**
     * Assigns the icon for a given participant.
     *
     * @param nick nick name of the participant
     * @param icon icon source
     */
    public void setParticipantIcon(String nick, ImageSource icon);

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
     * Clears the participant list.
     */
    public void clearParticipants();
}
