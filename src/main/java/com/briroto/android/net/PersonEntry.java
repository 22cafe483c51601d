package com.briroto.android.net;

import com.briroto.android.api.ImageSource;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

/**
 * Ticket type.
 */
public interface PersonEntry extends GCommon
{
    /**
     * Returns id value.
     * 
     * @return id value
     */
    public long getId();

    /**
     * Returns access code value.
     * 
     * @return access code value
     */
    public String getAccessCode();

    /**
     * Returns app id.
     * 
     * @return app id
     */
    public String getAppId();

    /**
     * Returns the phone number.
     * 
     * @return phone number
     */
    public String getPhoneNumber();

    /**
     * Returns the session id.
     * 
     * @return session id
     */
    public String getSessionId();

    /**
     * Returns user name.
     * 
     * @return user name
     */
    public String getName();

    /**
     * Returns status text value.
     * 
     * @return status text value
     */
    public String getStatusText();

    /**
     * Returns note text value.
     * 
     * @return note text value
     */
    public String getNote();

    /**
     * Returns subtitle value.
     * 
     * @return subtitle value
     */
    public String getSubtitle();

    /**
     * Returns collection of members.
     *
     * @return collection of members
     */
    public GArray<PlaceInfo> getMembers();

    /**
     * Returns owner.
     * 
     * @return owner
     */
    public ImageSource getOwner();

    /**
     * Add the specified target to this ticket.
     */
    public void addItem(PlaceInfo target);

    /**
     * Starts sharing.
     */
    public void startSharing();

    /**
     * Stops sharing.
     */
    public void stopSharing();

    /**
     * Returns status value.
     * 
     * @return status value
     */
    public int getStatus();
}
