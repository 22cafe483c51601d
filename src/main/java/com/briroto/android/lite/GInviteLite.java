package com.briroto.android.lite;

import com.briroto.android.core.GCommon;

/**
 * An invite included within a ticket.
 */
public interface GInviteLite extends GCommon
{
    /**
     * Returns the delivery network of the invite (LC.INVITE_TYPE_EMAIL
     * for example) used for delivery.
     */
    public int getType();
    
    /**
     * Returns the name of the invited person.
     */
    public String getName();
    
    /**
     * Returns the delivery address for the invite (email address
     * or phone number).
     */
    public String getAddress();
    
    /**
     * Returns the url associated with the invite.
     */
    public String getUrl();
    
    /**
     * Returns time when created in milliseconds since epoch.
     */
    public long getCreatedTime();
    
    /**
     * Returns time that the invite was last viewed.
     */
    public long getLastViewTime();
    
    /**
     * Returns the number of viewers of the invite.
     */
    public int getViewers();
}
