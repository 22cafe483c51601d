package com.briroto.android.net;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.api.Invite2;
import com.briroto.android.api.Session;
import com.briroto.android.hal.ImageLoader;

/**
 * Manages ticket collections and invites for a session.
 */
public interface MessageChannel
    extends GCommon
{
    //-------------------------------------
    // General

    /**
     * Setup the manager.
     *
     * @param aSession Active session.
     */
    public void start(Session aSession);

    /**
     * Cleanup the manager.
     */
    public void stop();

    //-------------------------------------

    /**
     * @param aIsActive New state of the manager
     */
    public void setActive( boolean aIsActive );

    /**
     * Sets the image loader used for message images.
     */
    public void addProvider(ImageLoader aOtherMessageImageLoader);

    //-------------------------------------

    /**
     * Refresh local data.
     */
    public void refresh();

    /**
     * Looks up a collection by group destination and direction.
     */
    public TicketCollection createCollection(String aGroupDestination, int aDirection);

    public void removeCollection(TicketCollection aTickets);

    /**
     * Fills in the given invites, reporting place events to the listener.
     */
    public void submit(GArray<Invite2> aInvites, PlaceListener aPlaceEventListener);

    /**
     * abortQueries drops the open queries; clearPending drops submissions still waiting for contacts.
     */
    public void abortQueries();

    public void clearPending();

    //-------------------------------------

    public void clear();

}
