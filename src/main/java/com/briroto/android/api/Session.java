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
     * Sets the host account (JSON) used to create the account; refused once initialized.
     *
     * @param root Root node.
     *
     * @return true if applied.
     */
    public boolean setAccount(GValue root);

    /**
     * Clears the stored configuration, user, group and history data; refused while started.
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
     * Returns whether this is the first start (no stored configuration existed).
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
     * Gets the service requester's pending count.
     *
     * @return status
     */
    public int getPendingCount();

    /**
     * Sets read-only mode; only before start.
     *
     * @param isPaused State of interest.
     */
    public void setReadOnly(boolean isPaused);

    /**
     * Returns whether the session is read-only.
     *
     * @return true if paused, otherwise false
     */
    public boolean isReadOnly();

    /**
     * Sets the network mode; only before start.
     *
     * @param retries number of retries
     */
    public void setNetworkMode(int retries);

    /**
     * Gets the network mode.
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
     * Set the history restore time (-1 for none).
     *
     * @param time time when last updated
     */
    public void setRestoreTime(long time);

    /**
     * Get the history restore time.
     *
     * @return time when last updated
     */
    public long getRestoreTime();

    /**
     * Sets whether history restore is enabled; only before start.
     *
     * @param isOffline offline state of interest.
     */
    public void setRestoreEnabled(boolean isOffline);

    /**
     * Gets whether history restore is enabled.
     *
     * @return offline state of session
     */
    public boolean isRestoreEnabled();

    /**
     * Sets verbose mode; only before start.
     *
     * @param isSuspended suspended state of interest.
     */
    public void setVerbose(boolean isSuspended);

    /**
     * Gets verbose mode.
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
     * Extracts the invite code from a message.
     *
     * @param name Name of the setting of interest.
     *
     * @return value of the setting
     */
    public String extractInviteCode(String name);

    /**
     * Tells whether two invite ids name the same invite.
     *
     * @param path Name of the setting of interest.
     * @param value Value to be stored for the setting.
     *
     * @return false if value is invalid.
     */
    public boolean isSameInvite(String path, String value);

    /**
     * Decodes the invite in a message.
     *
     * @param name Name of node of interest.
     * @param index Index of instance of interest.
     *
     * @return node if it exists, otherwise null
     */
    public Listenable decodeInvite(String name, int index);

    /**
     * Decodes the invite in a message, with a default invite.
     *
     * @param name Name of node of interest.
     * @param index Index of instance of interest.
     * @param invite Invite to associate with node.
     *
     * @return node if it exists, otherwise null
     */
    public Listenable decodeInvite(String name, int index, Invite2 invite);

    /**
     * Opens a URL: decodes its invites, groups, viewer, ticket, module and log levels.
     *
     * @param name Name of the node of interest.
     * @param index Index of instance of interest.
     * @param invite Invite to associate with node.
     */
    public boolean openUrl(String name, int index, Invite2 invite);

    /**
     * Extracts the invite codes in a message.
     *
     * @param type type of interest
     *
     * @return array of node names
     */
    public GArray<String> extractInviteCodes(String type);

    /**
     * Gets the ticket id of an invite id.
     *
     * @param name Name of node of interest.
     *
     * @return node count
     */
    public int getTicketIdFromInvite(String name);

    /**
     * Requests a snapshot image of an invite.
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
     * Sends a ticket to the recipient of the invite.
     *
     * @param ticket Ticket to add invite to.
     * @param invite Invite to add to ticket.
     */
    public void sendTicket(Ticket ticket, Invite2 invite);

    /**
     * Performs the pending platform action.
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
     * Returns the full version string.
     *
     * @return session key
     */
    public String getFullVersion();

    /**
     * Attaches this session to its platform.
     */
    public void attachToPlatform();

    /**
     * Sets the memory and file log levels (1 to 7).
     *
     * @param scale scale of the image
     * @param size size of the image
     */
    public void setLoggingLevels(int scale, int size);

    /**
     * Prepares the log file for sending and returns it.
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
