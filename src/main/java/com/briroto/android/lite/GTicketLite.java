package com.briroto.android.lite;

import com.briroto.android.api.GPlace;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

/**
 * Gives access to all the information associated with a given ticket.
 */
public interface  GTicketLite extends GCommon
{
    /**
     * Retrieves the time when the ticket started.
     * 
     * @return startTime in milliseconds from epoch.
     */
    public long getStartTime();
  
    /**
     * Retrieves the time when the ticket expires or would have expired.
     * 
     * @return expireTime in milliseconds from epoch.
     */
    public long getExpireTime();
    
    /**
     * Returns the current message associated with the ticket.
     * 
     * @return the message from the ticket.
     */
    public String getMessage();
    
    /**
     * Returns the destination associated with the ticket.
     */
    public GPlace getDestination();
    
    /**
     * Add 15 more minutes to the ticket.
     */
    public void add15Minutes();
     
    /**
     * Modifies the ticket.
     * 
     * @param flags One or more LC.SEND_WIZARD_* flags.
     * 
     * @return 'false' if the ticket cannot be modified, 'true' otherwise.
     */
    public boolean modify(int flags);
    
    /**
     * Expires the ticket.
     */
    public void expire();
    
    /**
    * Adds the invite defined by the passed in data.
    * 
    * @param type Delivery network for the invite (LC.INVITE_TYPE_EMAIL, LC.INVITE_TYPE_SMS or LC.INVITE_TYPE_LINK).
    * @param name Name of the person.
    * @param address Delivery address (email address or phone number).
    * 
    * @return true if invite was added.
    */
    public boolean addInvite(int type, String name, String address);
    
    /**
     * Returns the invites associated with the ticket.
     * 
     * @return GArray<GInviteLite> of invitations for the ticket.
     * 
     * @see GInviteLite
     */
    public GArray<GInviteLite> getInvites();
}
