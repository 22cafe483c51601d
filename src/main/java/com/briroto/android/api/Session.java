package com.briroto.android.api;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GScheduler;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.ServiceRequester;

/**
 * Briroto session.
 *
 */
public interface Session extends Listenable
{
    /**
     * Applies the given values to our settings.
     *
     * @param root Root node.
     *
     * @return true if applied.
     */
    public boolean setAccount(GValue root);

    /**
     * Determine whether this instance is running at this time.
     *
     * @return true if running, otherwise false
     */
    public boolean clearStorage();

    /**
     * Start the session.
     */
    public void start();

    /**
     * Stop the session.
     */
    public void stop();

    /**
     * Returns whether this instance is in a stopped state or not.
     *
     * @return true if stopped, otherwise false
     */
    public boolean isFirstStart();

    /**
     * Returns whether this instance is in a started state or not.
     *
     * @return true if started, otherwise false
     */
    public boolean isStarted();

    /**
     * Sets whether the session is active.
     *
     * @param active Indication of whether the object should be active.
     */
    public int setActive(boolean active);

    /**
     * Indicates whether this object is currently active or not.
     *
     * @return true if we are active
     */
    public boolean isActive();

    /**
     * Gets the session id
     *
     * @return the session id
     */
    public String getSessionId();

    /**
     * Sets the scheduler to be used for the session.
     *
     * @param scheduler Scheduler to use.
     */
    public void setScheduler(GScheduler scheduler);

    /**
     * Gets the scheduler used by the session.
     *
     * @return scheduler in use.
     */
    public GScheduler getHandler();

    /**
     * Gets state flags.
     *
     * @return flags
     */
    public int getFlags();

    /**
     * Sets state flags.
     */
    public void setFlags(int flags);

    /**
     * Gets status.
     *
     * @return status
     */
    public int getPendingCount();

    /**
     * Pause or unpause the session.
     *
     * @param isPaused State of interest.
     */
    public void setReadOnly(boolean isPaused);

    /**
     * Returns whether or not the session is paused.
     *
     * @return true if paused, otherwise false
     */
    public boolean isReadOnly();

    /**
     * Assign a session retry count.
     *
     * @param retries number of retries
     */
    public void setNetworkMode(int retries);

    /**
     * Gets the retry count.
     *
     * @return number of retries
     */
    public int getNetworkMode();

    /**
     * Sets whether to restore history or not.
     *
     * @param restoreHistory restore history
     */
    public void setRestoreHistory(boolean restoreHistory);

    /**
     * Indicates whether history is restored.
     *
     * @return whether to restore history or not
     */
    public boolean isHistoryRestored();

    /**
     * Set the time when the session last updated
     *
     * @param time time when last updated
     */
    public void setRestoreTime(long time);

    /**
     * Get the time when the session last updated
     *
     * @return time when last updated
     */
    public long getRestoreTime();

    /**
     * Set the session offline state.
     *
     * @param isOffline offline state of interest.
     */
    public void setRestoreEnabled(boolean isOffline);

    /**
     * Gets offline state of the session
     *
     * @return offline state of session
     */
    public boolean isRestoreEnabled();

    /**
     * Set the session suspended state.
     *
     * @param isSuspended suspended state of interest.
     */
    public void setVerbose(boolean isSuspended);

    /**
     * Gets suspended state of the session
     *
     * @return suspended state of session
     */
    public boolean isVerbose();

    /**
     * Indicates whether this object is currently connected or not.
     *
     * @return true if we are connected, otherwise false
     */
    public boolean isConnected();

    /**
     * Sets the base URL.
     *
     * @param url base URL
     */
    public void setBaseUrl(String url);

    /**
     * Gets the base URL.
     *
     * @return base URL
     */
    public String getBaseUrl();

    /**
     * Sets the secure state.
     */
    public void setSharing(boolean secure);

    /**
     * Gets the secure state.
     */
    public boolean isSharing();

    /**
     * Returns the user settings.
     */
    public UserSettings getConfig();

    /**
     * Returns the group set.
     */
    public GroupSet getGroupSet();

    /**
     * Returns the ticket manager.
     */
    public TicketManager getHistoryManager();

    /**
     * Returns the group manager.
     */
    public GroupManager getGroupManager();

    /**
     * Returns the lockable object.
     */
    public Lockable getLockable();

    /**
     * Returns the core session.
     */
    public CoreSession getLocationManager();

    /**
     * Returns the settings.
     */
    public Settings getSettings();

    /**
     * Returns the messenger.
     */
    public Messenger getSocialAccounts();

    /**
     * Returns the account store.
     */
    public AccountStore getAccountStore();

    /**
     * Returns the roster.
     */
    public Roster getTicketRepository();

    /**
     * Gets the storage interface.
     */
    public Storage getStorage();

    /**
     * Gets the visibility interface.
     */
    public Visibility getDirectionsController();

    /**
     * Returns the service requester of this session.
     *
     * @return returns service requester
     */
    public ServiceRequester getServiceRequester();

    /**
     * Returns entry list.
     *
     * @return entry list
     */
    public EntryList getTriggerManager();

    /**
     * Returns the place factory.
     *
     * @return place factory associated with the session.
     */
    public PlaceFactory getPlaceFactory();

    /**
     * Get a named setting value.
     *
     * @param name Name of the setting of interest.
     *
     * @return value of the setting
     */
    public String extractInviteCode(String name);

    /**
     * Set a named setting value.
     *
     * @param path Name of the setting of interest.
     * @param value Value to be stored for the setting.
     *
     * @return false if value is invalid.
     */
    public boolean isSameInvite(String path, String value);

    /**
     * Retrieve a node instance for the given name.
     *
     * @param name Name of node of interest.
     * @param index Index of instance of interest.
     *
     * @return node if it exists, otherwise null
     */
    public Listenable decodeInvite(String name, int index);

    /**
     * Retrieve a node instance for the given name.
     *
     * @param name Name of node of interest.
     * @param index Index of instance of interest.
     * @param invite Invite to associate with node.
     *
     * @return node if it exists, otherwise null
     */
    public Listenable decodeInvite(String name, int index, Invite2 invite);

    /**
     * Adds a new node.
     *
     * @param name Name of the node of interest.
     * @param index Index of instance of interest.
     * @param invite Invite to associate with node.
     */
    public boolean openUrl(String name, int index, Invite2 invite);

    /**
     * Retrieve the names for the given type.
     *
     * @param type type of interest
     *
     * @return array of node names
     */
    public GArray<String> extractInviteCodes(String type);

    /**
     * Gets the number of nodes with the specified name.
     *
     * @param name Name of node of interest.
     *
     * @return node count
     */
    public int getTicketIdFromInvite(String name);

    /**
     * Returns a provider of images at the given path.
     *
     * @param path path of the image
     *
     * @return image source that provides images
     */
    public ImageSource requestInviteSnapshot(String path, GValue params, GValue extra);

    /**
     * Returns a ticket for the given invite.
     *
     * @param invite the invite
     *
     * @return a ticket for the invite
     */
    public Ticket getTicketFor(Invite invite);


    /**
     * Adds the ticket.
     *
     * @param ticket
     *
     * @return true if added, otherwise false
     */
    public boolean addTicket(Ticket ticket);

    /**
     * Adds an invite to an existing ticket.
     *
     * @param ticket Ticket to add invite to.
     * @param invite Invite to add to ticket.
     */
    public void sendTicket(Ticket ticket, Invite2 invite);

    /**
     * Reset our state.
     */
    public void performPlatformAction();

    /**
     * Returns the time.
     *
     * @return time in milliseconds
     */
    public long getTime();

    /**
     * Accessor for the API version.
     *
     * @return API version
     */
    public String getApiVersion();

    /**
     * Returns the session key.
     *
     * @return session key
     */
    public String getFullVersion();

    /**
     * Call flush to clear out any temporary data.
     */
    public void attachToPlatform();

    /**
     * Sets the size.
     *
     * @param scale scale of the image
     * @param size size of the image
     */
    public void setLoggingLevels(int scale, int size);

    /**
     * Returns the user agent string we're using.
     *
     * @return String representation of the user agent
     */
    public String getLogFile();

    /**
    * Returns an array of all listenables who have registered the given listener.
    *
    * @param listener Listener to check for listenable registration.
    *
    * @return array of listenables.
    */
    public GArray<Listenable> getListenables(Notifier listener);
}
