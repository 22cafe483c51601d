package com.briroto.android.net;

import com.briroto.android.api.Session;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.PlatformContext;

public interface TicketContext extends Session
{
    /**
     * Identity, per-store accessors and settings for one ticket session.
     */
    public String getApiKey();
    public String getAppId();
    public String getPrefix();
    public PlatformContext getContext();
    public TicketStore getTicketStore();
    public MessageCollection getRecipientStore();
    public TicketStorage getRecentMessages();
    public PlaceCollection getPlaceCollection();
    public ContactSink getDiagnostics();
    public PermissionChecker getImageCache();
    public void setDebug(boolean debug);
    public boolean isDebug();

    /**
     * Credentials set here differ from the stored ones set by setStoredCredentials.
     */
    public void updateProfile(String key, String secret);
    public void registerDeviceToken(String nickname);
    public void unregisterDeviceToken();
    public boolean hasDeviceToken();
    public void handleRemoteNotification(String userId);
    public void handleRemoteNotification(String key, String secret);
    /**
     * Returns whether the event was recorded.
     */
    public boolean submitTicketData(String category, long timestamp, String description, GValue data);
    public void setNotificationsEnabled(boolean enabled);
    public boolean areNotificationsEnabled();
    /**
     * Both intervals are given and returned in seconds.
     */
    public void setDebugLogLevel(int seconds);
    public int getDebugLogLevel();
    public void setFileLogLevel(int seconds);
    public int getFileLogLevel();
}
