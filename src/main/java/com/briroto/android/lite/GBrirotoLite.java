package com.briroto.android.lite;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GDrawable;

/**
 * Main containing interface for creating tickets in Briroto Lite for Android.
 */
public interface  GBrirotoLite extends GListenerLite
{
    /**
     * Starts the Briroto Lite object.
     */
    public void start();
    
    /**
     * To be called when the application has stopped.
     */
    public void stop();
    
    /**
     * Setting to 'true' sets Briroto into 'active' mode.  Setting to 'false' sets Briroto 
     * into 'passive' mode.
     * 
     * @param active 'true' for active mode and 'false' for passive.
     */
    public void setActive(boolean active);
    
    /**
     * Returns the current sync status.
     */
    public boolean isSynced();

    /**
     * Sets a name that will be associated with the current person whenever creating
     * and sending a ticket.
     * 
     * @param nickname The name of the user.
     */
    public void setNickname(String nickname);
    
    /**
     * Sets the avatar for the user using the briroto ticket.
     * 
     * @param data The GDrawable to use for the image.
     * 
     * @see LiteFactory#createDrawable
     */
    public void setAvatar(GDrawable data);
    
    /**
     * Loads the avatar for the user from an image found in the application.
     * 
     * @param packageName The package name that contains the drawable resource.
     * @param id The resource id of the drawable to load.
     */
    public void setAvatar(String packageName, int id);

    /**
     * Gets the name being used.
     * 
     * @return The name of the user using the briroto ticket.
     */
    public String getNickname();

    /**
     * Gets the avatar being used for the application.
     */
    public GDrawable getAvatar();
    
    /**
     * Returns an integer that explains whether an avatar has been set.  Options are:
     * LC.PROFILE_AVATAR_NOT_DETERMINED, LC.PROFILE_AVATAR_NOT_SET or LC.PROFILE_AVATAR_SET.
     */
    public int isAvatarSet();
    
    /**
     * True to enable the 'intro' screen that is shown to the user.
     * 
     * @param enable true to enable the intro screen or false to disable.
     */
    public void enableIntroScreen(boolean enable);
    
    /**
     * Returns whether the intro screen is enabled or not.
     */
    public boolean isIntroScreenEnabled();
    
    /**
     * True to allow sharing the user's speed with the active Briroto tickets.
     * 
     * @param allow true to allow speed sharing or false to disable.
     */
    public void allowSpeedSharing(boolean allow);
    
    /**
     * Returns whether speed information is being shared or not.
     */
    public boolean isSharingSpeed();
    
    /**
     * True to restore active Briroto tickets when the application has been closed,
     * false otherwise.
     * 
     * @param restore true to restore tickets when the app has closed.
     */
    public void setRestoreHistory(boolean restore);
    
    /**
     * Returns whether tickets are being restored after the application has been closed.
     */
    public boolean isHistoryRestored();
    
    /**
     * Starts sharing by sending a ticket object directly.  The flags can be one or more
     * LC.SEND_WIZARD_* flags that define the behavior of the UI elements in the send wizard.
     * 
     * @param ticket The ticket to send.
     * @param flags The options to pass into the wizard.
     * 
     * @return 'true' if the ticket was sent.
     */
    public boolean sendTicket(GTicketLite ticket, int flags);

    /**
     * Returns all tickets created by the current person.
     */
    public GArray<GTicketLite> getTickets();

    /**
     * Adds a listener for tracking events that are associated with the Briroto Lite object
     * or tickets that have been created by it (i.e., LC.EVENT_TICKET_CREATED).
     * 
     * @param target The listener to add.
     * 
     * @return true if the update completed.
     */
    public boolean addListener(GListenerLite target);
    
    /**
     * Removes a listener from the Briroto Lite object.
     * 
     * @param target The listener to remove from the Briroto Lite object.
     * 
     * @return true if the update completed.
     */
    public boolean removeListener(GListenerLite target);
    
    /**
     * Returns the current array of listeners in this object.
     */
    public GArray<GListenerLite> getListeners();
    
    /**
     * Displays an about screen with information about the Briroto Lite SDK.
     */
    public void showAbout();
    
    /**
     * Retrieves the current time (in milliseconds since epoch).
     */
    public long getTime();
    
    /**
     * Returns the API version string.
     */
    public String getApiVersion();
}
