/*
 * Holds one linked account as a mutable record that is read through ContactEntry2 and filled by
 * setters, the JSON parser or mergeFrom. The int fields use 0 and the reference fields use null to
 * mean unset. mergeFrom relies on this, copying only set values from another entry of the same
 * type, so a partial entry updates some fields without erasing the rest.
 */
package com.briroto.android.net;

import com.briroto.android.api.Contact;
import com.briroto.android.hal.Helpers;

class LinkedAccount implements ContactEntry2
{
    private String type;
    /**
     * The link state. The code elsewhere uses 1 for a pending link, 2 for linked, 3 for unlinked
     * after a failure, 4 for reauthorizing and 7 for refreshing; 0 means unset.
     */
    private int state;
    /**
     * Set by the parser to 1 for "ok" and 2 for "refresh_required"; it stays 0 otherwise.
     */
    private int status;

    private String id;
    private String userName;
    private String displayName;
    /**
     * Exposed as getRole. The parser sets 1 when auth is enabled and 2 when it is not. countLinked
     * with readWrite set counts only role 1.
     */
    private int authMode;
    /**
     * Exposed as getOwnerInfo. Failed requests store an ApiError here through setUser.
     */
    private Contact user;

    /**
     * type may be null. LinkAccountResponse creates entries with a null type and the parser fills
     * it in later.
     */
    public LinkedAccount(String type)
    {
        this.type = type;
        this.state = 0;
        this.status = 0;
        this.authMode = 0;
    }

    ////////////////////////////////////////////////////////////////////////////
    // API Implementation
    ////////////////////////////////////////////////////////////////////////////

    @Override
    public String getType()
    {
        return this.type;
    }

    @Override
    public int getState()
    {
        return state;
    }

    @Override
    public int getStatus()
    {
        return status;
    }

    @Override
    public String getId()
    {
        return this.id;
    }

    @Override
    public String getUserName()
    {
        return userName;
    }

    @Override
    public String getDisplayName()
    {
        return displayName;
    }

    @Override
    public Contact getOwnerInfo()
    {
        return user;
    }

    @Override
    public int getRole()
    {
        return authMode;
    }

    ////////////////////////////////////////////////////////////////////////////
    // Public Methods
    ////////////////////////////////////////////////////////////////////////////

    public void setType(String type)
    {
        this.type = type;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public void setAuthMode(int authMode)
    {
        this.authMode = authMode;
    }

    public void setUser(Contact user)
    {
        this.user = user;
    }

    /**
     * Fields are never cleared, because a 0 or null in other means "no change". For example, if
     * other has state 0 and status 1, this entry keeps its state and its status becomes 1. Callers
     * that need to clear the owner info call setUser(null) directly.
     */
    public void mergeFrom(ContactEntry2 other)
    {
        // Only sane to update if the types are the same
        if (!Helpers.isEqual(this.type, other.getType()))
        {
            return;
        }

        // Evaluate desired state
        int tmp = other.getState();
        if (0 != tmp)
        {
            this.state = tmp;
        }

        // Evaluate desired status
        tmp = other.getStatus();
        if (0 != tmp)
        {
            this.status = tmp;
        }

        // Evaluate desired id
        String value = other.getId();
        if (null != value)
        {
            this.id = value;
        }

        // Evaluate desired user name
        value = other.getUserName();
        if (null != value)
        {
            this.userName = value;
        }

        // Evaluate display name
        value = other.getDisplayName();
        if (null != value)
        {
            this.displayName = value;
        }

        // Evaluate requested role
        tmp = other.getRole();
        if (0 != tmp)
        {
            this.authMode = tmp;
        }

        // Update owner info
        Contact otherUser = other.getOwnerInfo();
        if (null != otherUser)
        {
            this.user = otherUser;
        }
    }
}
