package com.briroto.android.hal;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GGeofenceManager;
import com.briroto.android.core.GLocationRequest;
import com.briroto.android.core.GLocationService;
import com.briroto.android.core.GScheduler;
import com.briroto.android.net.HandoffRequestHandle;

/** @hide */
public class HalFactory {
    public static PlatformContext createStore(Context context)
    {
        return (new PermissionChecker(context));
    }

  /**
   * Create an instance of the scheduler implementation for the platform
   */
    public static GScheduler createScheduler() {
        return (new HandlerExecutor());
    }
    /**
     * Create an instance of multi-thread aware object to use in events
     */
    public static Blockable createLock() {
        return (new LockWrapper());
    }

	/**
	 * Create an instance of WakeLock object
	 */
	public static WakeLock createWakeLock() {
		return (new SemaphoreWrapper());
	}

    /**
     * Create the worker thread implementation for the platform, used for async
     * operations and continual background processes.
     */
    public static Thread createWorkerThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "briroto.worker");
        thread.setPriority(Thread.MIN_PRIORITY);
        return thread;
    }

    /**
     * Create the event thread implementation for the platform, used for
     * asynchronous event processing in conjunction with GCycle.
     */
    public static EventThread createEventThread() {
        return (new HandlerEventThread());
    }
    
    /**
     * Create a service for the given runnable, delay and scheduler
     * 
     * @param callable
     * @param delay
     * @param scheduler
     */
    public static Service2 createTimer(Runnable callable, long delay, GScheduler scheduler) {
        return (new DelayedService(callable, delay, scheduler));
    }

    public static TextReceiver createTextReceiver(Context context)
    {
        return (new PlatformTextReceiver(context));
    }
    
	/**
	 * Create instance of platform specific StringStore which uses device keychain for storage
	 * For now this is a SharedPreferences backed keychain
	 * @return keychain store implementation
	 */
    public static StringStore createKeychain(Context context, String fname) {
		return (new KeychainStore(context));
    }
	
	/**
	 * Create instance of platform specific KeyValueStore
	 * @return key value store implementation
	 */
    public static KeyValueStore openKeyValueStore(Context context, String fname) {
        return (new PlatformKeyValueStore(context, fname));
    }

    /**
     * Open an existing platform specific FileStore (null when its directory does not exist)
     * @param dirname filename to use for storage
     * @param append_ts
     * @return file store implementation
     */
    public static FileStore getFileStore(Context context, String dirname, boolean append_ts) {
        return FileCache.openCache(context, dirname, append_ts, false);
    }

    /**
     * Open the FileStore cache, creating its directory when needed.
     * 
     * @param context
     * @param dirname
     * @param append_ts
     * @return file store implementation
     */
    public static FileStore createFileStore(Context context, String dirname, boolean append_ts) {
        return FileCache.openCacheFallback(context, dirname, append_ts, true);
    }

    public static GDrawable createDrawable(BitmapDrawable drawable)
    {
    	return (new ImageHolder(drawable));
    }
    
    /**
     * 
     * @param filename
     * @param smallest_dim
     * @return drawable loaded from the file
     */
    public static GDrawable createDrawable(String filename, int smallest_dim) {
    	return (ImageHolder.load(filename, smallest_dim));
    }

    /**
     * Creates http connection
     * @return http connection
     */
    public static HttpConnection createHttpConnection() {
        return new HttpConnection2();
    }
    
    /**
     * Checks whether the fused location provider is available
     * @return true if available
     */
    public static boolean isLocationFuseAvailable(Context context) {
        return(LocationProviderFuse.isAvailable(context));
    }

  /**
   * Creates location provider based on available APIs
   * @param context platform context
   * @return location provider
   */
  public static GLocationService createLocationService(Context context) 
  {
      GLocationService service;
      if (isLocationFuseAvailable(context)) {
          service = new LocationProviderFuse(context);
      } else {
          service = new LocationProvider(context);
      }
      return service;
  }
    
    public static GLocationService createLocationProvider(Context context) 
    {
        return(new LocationProvider(context));
    }
    
    public static GLocationService createLocationProviderFuse(Context context) {
        return(new LocationProviderFuse(context));
    }

    public static GGeofenceManager createGeofenceManager(Context context) {
        if (GeofenceManager.isSupported(context)) {
            return(new GeofenceManager(context));
        }
        return(new ProximityManager(context));
    }

    public static boolean supportsFused(Context context) {
        return(GeofenceManager.isSupported(context));
    }

    public static GLocationRequest createProfile(int type)
    {
        return LocationProvider.createSettings(type);
    }

  /**
   * Creates event scheduler object
   * @param context platform context
   * @return event scheduler
   */
  public static Scheduler createScheduler(Context context) 
  {
      return new ActivityUpdateManager(context);
  }
  
  /**
   * Create battery level provider
   * @param context platform context
   * @return battery level provider
   */
  public static BatteryMonitor createBatteryMonitor(Context context) 
  {
      return new BatteryProvider(context);
  }  
  
  /**
   * Create task scheduler instance using platform specific APIs
   * @param context platform context
   * @return task scheduler
   */
  public static ServiceRequester createServiceRequester(Context context) 
  {
      return(new PlatformServiceRequester(context));
  }
  
  /**
   * Create alarm trigger with the host platform
   * @param context platform context
   * @return alarm
   */
  public static Alarm createAlarm(Context context)
  {
      return(new PlatformAlarm(context));
  }
  
  /**
   * Creates track engine on platform specific basis
   * @return activity tracker
   */
  public static ActivityTracker createActivityTracker()
  {
    return (new AccountChangeProvider());
  }

  /**
   * Creates a platform specific ImageLoader.
   * @param context
   * @return image loader
   */
  public static ImageLoader createImageLoader(Context context) {
    return(new ContactLoader(context));
  }
  
  public static DataProvider createDataProvider(Context context) {
        return (new CalendarEventProvider(context));
  }

  public static AccountSource createAccountSource(Context context) {
    return(new ContactLoader2(context));
  }

  public static PlaceSource createPlaceSource(Context context) {
    return(new CallLogProvider(context));
  }

  /**
   * @param context
   * @param executor
   * @param handoff_pkg
   * @return handoff request
   */
  public static HandoffRequestHandle createHandle(Context context, GScheduler executor, String handoff_pkg) 
  {
     return (new AuthRequester(context, executor, handoff_pkg));
  }

  /**
   * Create new connection session
   * @return connection
   */
  public static Connection createConnection()
  {
    return (new SocketConnection());
  }

  /**
   * Creates socket transport appropriate for the current device
   * 
   * @param context
   * @param executor
   * @return socket transport
   */
  public static SocketTransport createWifiManager(Context context, GScheduler executor)
  {
      return (new WifiNetworkProvider(context));
  }

  public static ContactInfo loadContactInfo(Context context) 
  {
    return (new PlatformContactInfo(context));
  }

  /**
   * The system clipboard
   */
  public static android.text.ClipboardManager getClipboard(Context context)
  {
    return (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
  }

  // ------------------ Intents -------------------------------------------------

  /**
   * Create object to manage launching of platform specific invocations
   * @return intent launcher
   */
  public static IntentMatcher createIntentLauncher(Context context)
  {
    return (new IntentLauncher(context));
  }

  /**
   * Create instance of a platform specific intent wrapper
   * @return intent wrapper
   */
  public static IntentWrapper createIntent()
  {
    return (new IntentWrapper2());
  }
}
