package com.briroto.android.net;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.PlatformContext;
import com.briroto.android.api.UserSettings;

/**
 * The state of one ticket session: flags, metadata, notifications, ownership and version numbers.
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
     * The frozen GUID and frozen data give the state to start from.
     */
    void init(PlatformContext platform, String frozenGUID, String boundTicket, String frozenData);

    void stop();

    //-------------------------------------
    // Configuration

    void setCallerContext(String aCallerContext);

    String getLabel();

    //-------------------------------------
    // Properties

    void setNotifyEnabled(boolean aOn);
    boolean isNotifyEnabled();

    void setShareEnabled(boolean aOn);
    boolean isShareEnabled();

    void setTrackEnabled(boolean aOn);
    boolean isTrackEnabled();

    boolean isHidden();

    void onShareRequested();

    boolean hasOwner();

    //-------------------------------------
    // Metadata

    void setTicketInfo(
        String aTicketId,
        String aStatus,
        String aPassword,
        String aLabel);

    GValue getMetaValue(String key);
    void setMetaValue(String key, String value);

    GValue getMetaInfo();

    /**
     * Replaces the meta info from a JSON string.
     */
    void setMetaInfoJson(String jsonStr);

    /**
     * Builds an export of the meta info for the given solution name and version.
     */
    GValue exportMetaInfo(PlatformContext inPC, String inSolutionName, String inVersion);

    GValue getDebugInfo();

    //-------------------------------------
    // Notifications

    void resetNotification();
    /**
     * Records the package and message extra for the notification; resetNotification and
     * cancelNotification undo it.
     */
    void setNotification(String packageIn, long msgExtIn);
    String getNotificationPackage();
    void cancelNotification();

    void setExtraNotification(GValue extra);

    GArray<String> getExtraNotifications();

    //-------------------------------------
    // State

    boolean isClaimedBy(String aName);

    void setAccountId(String accountId);

    public String getAccountId();

    /**
     * A target can be set by numeric id or by string; both are kept apart, each with its own
     * getter.
     */
    public void setTargetId(long target);
    public void setTarget(String target);
    public String getTarget();

    public long getTargetId();
    public void setTimestamp(String target);
    public long getTimestamp();

    public void setUserKey(String cachedKey);

    public void setTagSuffix(String tagSfx);
    public String getUserKey();

    public long getSessionId();

    //-------------------------------------
    // Version

    public void setGlobalVersion(int version);

    public void setTicketVersion(int version);

    public void setContactVersion(int version);

}
