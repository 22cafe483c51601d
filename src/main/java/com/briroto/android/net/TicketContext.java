package com.briroto.android.net;

import com.briroto.android.api.Session;
import com.briroto.android.core.DataObject;
import com.briroto.android.hal.PlatformContext;

public interface TicketContext extends Session
{
    /**
     * Identity, per-store accessors and settings for one ticket session.
     */
    public String getUserId();
    public String getNickname();
    public String getPrefix();
    public PlatformContext getContext();
    public TicketStore getTicketStore();
    public MessageCollection getMessageCollection();
    public TicketStorage getTicketStorage();
    public PlaceCollection getPlaceCollection();
    public ContactSink getContactSink();
    public PermissionChecker getPermissionChecker();
    public void setDebug(boolean debug);
    public boolean isDebug();

    /**
     * Credentials set here differ from the stored ones set by setStoredCredentials.
     */
    public void setCredentials(String key, String secret);
    public void setNickname(String nickname);
    public void clearCache();
    public boolean isSynced();
    public void setUserId(String userId);
    public void setStoredCredentials(String key, String secret);
    /**
     * Returns whether the event was recorded.
     */
    public boolean recordEvent(String category, long timestamp, String description, DataObject data);
    public void setEnabled(boolean enabled);
    public boolean isEnabled();
    /**
     * Both intervals are given and returned in seconds.
     */
    public void setUpdateInterval(int seconds);
    public int getUpdateInterval();
    public void setRetryInterval(int seconds);
    public int getRetryInterval();
}
