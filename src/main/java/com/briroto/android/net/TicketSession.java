package com.briroto.android.net;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.PlatformContext;
import com.briroto.android.api.UserSettings;

/**
 * The session configuration: settings file, device record, accounts and tokens (ConfigManager).
 */
public interface TicketSession
    extends UserSettings
{
    //-------------------------------------
    // Startup / cleanup

    /**
     * @param session The application context.
     */
    void start(AppContext session);

    /**
     * Opens the configuration stored under the prefix for the given API host and app id.
     */
    void load(PlatformContext platform, String userKey, String url, String clientId);

    void stop();

    //-------------------------------------
    // Configuration

    void setLabel(String label);

    String getLabel();

    //-------------------------------------
    // Properties

    void setTrackingEnabled(boolean isEnabled);
    boolean isTrackingEnabled();

    void setAccountLinked(boolean status);
    boolean isAccountLinked();

    void setPrivacyGranted(boolean status);
    boolean isPrivacyGranted();

    boolean isFirstStart();

    void disableInstall();

    boolean isInstallDisabled();

    //-------------------------------------
    // Accounts

    void addAccountCredentials(
        String url,
        String id,
        String email,
        String password);

    GValue getAccount(String host);
    void storeCredentials(String email, String password);

    GValue getIdentity();

    GValue getAccountRecord(String url);

    GValue loadAccount(PlatformContext platform, String userKey, String url);

    GValue getAccounts();

    //-------------------------------------
    // Tokens

    void clearAll();
    /**
     * Stores the access token with the time until which it is valid; removeToken drops it.
     */
    void setToken(String token, long valid);
    String getToken();
    void removeToken();

    void addInviteUrls(GValue data);

    GArray<String> getUrlSettings();

    //-------------------------------------
    // State

    boolean isUrlAllowed(String url);

    void setViewer(String viewer);

    public String getViewer();

    /**
     * Log levels are set from their names; the getters return the parsed level.
     */
    public long getDebugLogLevel();
    public void setDebugLogLevel(String level);
    public long getFileLogLevel();

    public void setFileLogLevel(String level);
    public void setLogUrl(String url);
    public String getLogUrl();

    public long getUpdateInterval();

    public void setMaxTicketLength(int value);
    public int getMaxTicketLength();

    public void setAccountCreated(long time);

    public long getAccountCreated();

    public void setDeviceId(String id);

    public void setPushId(String key);

    public String getPushId();

    //-------------------------------------
    // Values

    public GValue getStore();

    public void setPostRatePeriodValue(int value);

    public void setMaxNameLengthValue(int value);

    /**
     * The groups flag: markDirty stores whether the account has groups, isSyncing holds until the
     * first groups sync has stored it, hasPendingWork returns it.
     */
    public void markDirty(boolean hasGroups);

    /**
     * Stores whether the account has active tickets; isFetchAllowed reads it back, isFetchForced
     * holds while it was never stored.
     */
    public void setHasActiveTickets(boolean hasTickets);
    public boolean isFetchAllowed();
    public boolean isFetchForced();

    public boolean hasFullTrail();
    /**
     * Holds while the account creation time, which the self user fetch stores, is unknown.
     */
    public boolean shouldFetchSelf();
    public boolean isSyncing();
    public boolean hasPendingWork();
}
