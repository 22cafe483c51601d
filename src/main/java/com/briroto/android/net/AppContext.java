package com.briroto.android.net;

import com.briroto.android.core.DataObject;
import com.briroto.android.core.Location;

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
    
    public void setPrefix(String prefix);
    /**
     * Returns null when there is no account; TicketRequestHandler.send then picks another handle.
     */
    public DataObject getAccount();
    public TicketStatus getTicketStatus();
    public TicketManager getTicketManager();
	/**
	 * TicketRequestHandler queues its batch jobs on this queue.
	 */
	public TaskQueue getTaskQueue();
    public ChainedRequestHandler getChainedRequestHandler();
    public HandoffListener getHandoffListener();
    public TimeSource getTimeSource();
    public TaskScheduler getTaskScheduler();
    public ArrivalTracker2 getArrivalTracker();
    public TicketSyncer getTicketSyncer();
    public WifiScanner getWifiScanner();
    public TicketSession getTicketSession();
    public ProfileListener getProfileListener();
    public ShareChecker getShareChecker();
    public SessionTracker getSessionTracker();
    public TicketListener getTicketListener();
    public PlaceManager getPlaceManager();
    public ContactStore getContactStore();
    public PlaceStore getPlaceStore();
    public LocationSource getLocationSource();
    /**
     * setLocation and updateLocation both accept a Location.
     */
    public void setLocation(Location location);
    public void updateLocation(Location location);
    public boolean isSharing();
    public boolean isReceiving();
    public boolean isPaused();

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
}
