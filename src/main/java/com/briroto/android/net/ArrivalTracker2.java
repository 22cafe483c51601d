package com.briroto.android.net;

import com.briroto.android.api.Listenable;

/**
 * The push notification channel (NotificationChannel): handles pushed payloads and sync requests.
 */
public interface ArrivalTracker2 extends Listenable
{
    public void start(AppContext context);
    public void stop();

    /**
     * The parameter is passed through as the new activity state.
     */
    public void setActive(boolean haltActivity);
    public void handleNotification(String routeId);

    /**
     * Handles a pushed payload from the given sender.
     */
    public void handleNotification(String prefix, String name);

    public void requestSync(int state);

    /**
     * Clears the given sync flags.
     */
    public void clearSyncFlags(int progress);
    
}
