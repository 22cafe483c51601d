package com.briroto.android.net;

import com.briroto.android.core.GLocation;
import com.briroto.android.core.GValue;

/**
 * AppContext defines the interface to the application context data.
 */
public interface AppContext extends TicketContext
{
    //////
    //
    // data
    //
    //////
    
    public void setBuildName(String prefix);
    /**
     * The user's own address, kept in lowercase; the session stamps it on the invites it sends.
     */
    public void setUserName(String userName);
    public String getUserName();
    /**
     * Returns null when there is no account; TicketRequestHandler.send then picks another handle.
     */
    public GValue getAccount();
    public TicketStatus getTicketStatus();
    public TicketManager getTicketManager();
	/**
	 * TicketRequestHandler queues its batch jobs on this queue.
	 */
	public TaskQueue getTaskQueue();
    public ChainedRequestHandler getRequestHandler();
    public HandoffListener getShareController();
    /**
     * Runnables that the session runs once when it stops.
     */
    public com.briroto.android.hal.GVector<Runnable> getShutdownTasks();
    public TimeSource getTimeSource();
    public TaskScheduler getTaskScheduler();
    public ArrivalTracker2 getNotificationChannel();
    public TicketSyncer getMessageCenter();
    public WifiScanner getWifiScanner();
    public TicketSession getTicketSession();
    public TicketSession getConfig();
    public ProfileListener getProfileListener();
    public ShareChecker getShareChecker();
    public SessionTracker getSessionTracker();
    public TicketListener getTicketListener();
    public PlaceManager getPlaceManager();
    public ContactStore getContactStore();
    public PlaceStore getPlaceStore();
    public LocationSource getLocationSource();
    public InviteManager getInviteManager();
    /**
     * setLocation and updateLocation both accept a Location.
     */
    public void setLocation(GLocation location);
    public void onLocationStateChanged(GLocation location);
    public boolean isSharing();
    public boolean isSmsEnabled();
    public boolean isReceiving();
    public boolean isPaused();
    /**
     * True when there is nothing left to share, send or receive.
     */
    public boolean isIdle();

    //////
    //
    // resume
    //
    //////
    
    public void resume();
    /**
     * Lets holders drop cached data when memory runs short.
     */
    public void onLowMemory();
    public void dispatchEvent(com.briroto.android.api.Session session, int id, int arg, Object message);
}
