package com.briroto.android.net;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GValue;

import java.util.Enumeration;

class BrirotoSession implements AppContext {
    private String apiKey;
    private String appId;
    private String userName;
    private String prefix;
    private boolean active;
    private boolean historyRestored;
    private long restoreTime;
    private boolean debugMode;
    private GValue callback;
    private boolean restoreEnabled;
    private boolean verbose;
    private boolean sharing;
    private int activeReferences;
    Runnable pendingActivation;
    private com.briroto.android.hal.PlatformContext platform;
    private com.briroto.android.core.GScheduler scheduler;
    private com.briroto.android.hal.ActivityTracker activityTracker;
    private ServerPost eventQueue;
    private TicketProtocol ticketManager;
    private LocationManager2 locationManager;
    private UserManager userManager;
    private HistoryManager historyManager;
    private GroupManager groupManager;
    private NetworkMonitor networkMonitor;
    private BatteryMonitor batteryMonitor;
    private SocialAccounts socialAccounts;
    private LinkedAccountsManager linkedAccounts;
    private TicketRepository ticketRepository;
    private HandoffManager handoffManager;
    private com.briroto.android.hal.ServiceRequester serviceRequester;
    private ConfigManager session;
    private FavoritesManager favorites;
    private RecipientStore recipients;
    private RecentMessageStore recentMessages;
    private PlaceStore2 places;
    private DiagnosticsManager stateLogger;
    private ServerClock clock;
    private RunnableScheduler taskScheduler;
    private TaskRunner timer;
    private SchemeRouter requestHandler;
    private ImageCache imageCache;
    private ShareController shareController;
    private MessageCenter messageCenter;
    private NotificationChannel notificationChannel;
    private SearchEngine searchEngine;
    private DirectionsController directionsController;
    private WifiMonitor wifiScanner;
    private TriggerManager triggerManager;
    boolean started;
    private boolean initialized;
    private boolean pendingWork;
    private CommonSink listeners;
    private com.briroto.android.hal.GVector<Runnable> shutdownTasks = new com.briroto.android.hal.GVector<Runnable>();

    public BrirotoSession(com.briroto.android.hal.PlatformContext platform, String server, String appId, String prefix) {
        DiagLog.log(1, "[Briroto.Briroto]");
        this.appId = appId;
        this.prefix = prefix;
        active = false;
        activeReferences = 0;
        // define platform-specific functionality
        this.platform = platform;

        // defaults
        m_mode = 1;
        m_networkMode = 1;
        m_readOnly = false;
        historyRestored = false;
        restoreTime = -1;
        restoreEnabled = false;
        debugMode = false;
        notificationsEnabled = true;
        verbose = false;
        sharing = false;
        wasAdding = false;

        // startup
        started = false;
        initialized = false;
        pendingWork = false;

        // report configuration
        ReportBuilder.baseUrl = server;
        ReportBuilder.applicationKey = this.appId;

        // logging
        DiagLog.init(this.platform);

        // report crash
        CrashReporter.init();

        // timer
        scheduler = com.briroto.android.hal.HalFactory.createScheduler();

        // clock
        clock = new ServerClock();

        // listeners list
        listeners = new CommonSink(com.briroto.android.hal.Helpers.staticString("Briroto"));
        
        // activity tracker
        activityTracker = com.briroto.android.hal.HalFactory.createActivityTracker();
        
        // configuration
        session = new ConfigManager();

        // server processor
        eventQueue = new ServerPost();

        // messaging
        messageCenter = new MessageCenter();

        // battery
        batteryMonitor = new BatteryMonitor();

        // diagnostics
        stateLogger = new DiagnosticsManager();

        // storage
        handoffManager = new HandoffManager();

        // resolve the api host and load the configuration
        this.apiKey = InviteUrlParser.toApiHost(server);
        // With no resolvable API host the configuration is never loaded. isConfigured then fails
        // on the empty key, and start() returns without starting.
        if(null == this.apiKey)
        {
            return;
        }
        session.load(this.platform, this.prefix, this.apiKey, this.appId);
    }

    public void setScheduler(com.briroto.android.core.GScheduler scheduler)
    {
        // The scheduler can only be replaced before start. The timer and task queue built in
        // start() capture it, so a later swap would leave them on the old one.
        if (started || null == scheduler)
        {
            return;
        }
        this.scheduler = scheduler;
    }

    public long getTime()
    {
        return clock.getTime();
    }

    public com.briroto.android.core.GScheduler getHandler()
    {
        return scheduler;
    }

    private boolean isConfigured(AppContext briroto)
    {
        if (com.briroto.android.hal.Helpers.isEmpty(apiKey))
        {
            return false;
        }
        if (com.briroto.android.hal.Helpers.isEmpty(appId))
        {
            return false;
        }
        return true;
    }

    public boolean setAccount(GValue account)
    {
        // The account is fixed once initialized, or once a stored identity exists. After that the
        // callback cannot be replaced.
        if (initialized)
        {
            return false;
        }

        if (isConnected())
        {
            // account cannot be set once a session exists
            return false;
        }

        // setup callback
        callback = account;
        return true;
    }

    public boolean clearStorage()
    {
        // can't clear a running session
        if (started)
        {
            return false;
        }

        // clear the session
        session.clearAll();

        // find the storage source and clear it
        com.briroto.android.hal.FileStore dir = com.briroto.android.hal.HalFactory.getFileStore(platform.getContext(), null, true);
        if(null != dir)
        {
            ConfigManager.deleteConfig(dir, prefix);
            UserManager.deleteUserFile(dir, prefix);
            GroupManager.deleteStorage(dir, prefix);
            HistoryStore.deleteStore(dir, prefix);
        }
        session.load(platform, prefix, apiKey, appId);
        return true;
    }

    public void start()
    {
        // don't allow re-initialization
        if (initialized)
        {
            return;
        }

        AppContext briroto = com.briroto.android.hal.Helpers.wrapThis(this);
        if (!isConfigured(briroto))
        {
            // failed to initialize
            return;
        }

        // started
        started = true;

        // initialized
        initialized = true;

        // reset activeness
        activeReferences = 0;

        // register in main log
        DiagLog.addSession(briroto);

        // get the identity
        GValue id = session.getIdentity();

        // create timer
        taskScheduler = new RunnableScheduler(scheduler);

        // create task queue
        timer = new TaskRunner(scheduler);
        // The task queue starts its two worker threads before any component starts, because components may
        // post to it from their start().
        timer.start(2);

        // reference briroto
        activityTracker.start(briroto);
        
        // reference briroto
        session.start(briroto);

        // reference briroto and id
        eventQueue.init(briroto, id);

        // reference briroto
        messageCenter.start(briroto);

        // reference briroto
        batteryMonitor.start(briroto);

        // reference briroto
        stateLogger.start(briroto);

        // reference briroto
        handoffManager.start(briroto);

        // optional components
        if (null != recipients)
        {
            recipients.start(briroto);
        }
        if (null != favorites)
        {
            favorites.start(briroto);
        }
        if (null != recentMessages)
        {
            recentMessages.start(briroto);
        }
        if (null != wifiScanner)
        {
            wifiScanner.start(briroto);
        }
        if (null != places)
        {
            places.start(briroto);
        }
        if (null != ticketManager)
        {
            ticketManager.start(briroto);
        }
        if (null != triggerManager)
        {
            triggerManager.start(briroto);
        }

        // The share controller listener is registered before posting begins, so events raised by
        // the first posts reach it.
        ShareController.registerListener(briroto);

        // create linked accounts if the configuration asks for it
        if (session.isAccountLinked())
        {
            getAccountStore();
        }

        // connect live components
        CrashReporter.register(stateLogger);

        // queue post now that session is live
        eventQueue.post();

        // notify on start
        int flags = 256;
        if (session.isFirstStart())
        {
            flags |= 0x1000000;
        }
        dispatchEvent(briroto, 1, flags, null);
    }

    public void stop()
    {
        if (!started)
        {
            return;
        }

        // log the state change
        stateLogger.logPair(com.briroto.android.hal.Helpers.staticString("platform"), com.briroto.android.hal.Helpers.staticString("state"), com.briroto.android.hal.Helpers.staticString("stopped"));

        // shut down
        started = false;

        // reset activeness
        activeReferences = 0;
        // A pending delayed deactivation is cancelled so it cannot fire on a stopped session.
        if (pendingActivation != null)
        {
            scheduler.cancel(pendingActivation);
            pendingActivation = null;
        }

        AppContext briroto = com.briroto.android.hal.Helpers.wrapThis(this);

        // notify on stop
        dispatchEvent(briroto, 1, 512, null);

        // destroy timer
        timer.shutdown(AppConstants.isNonAndroidOs());
        timer = null;

        // disconnect live components
        CrashReporter.unregister(stateLogger);

        // destroy scheduler
        taskScheduler.stop();

        // stop activity tracker
        activityTracker.stop();
        
        // stop configuration
        session.stop();

        // stop processor
        eventQueue.stop();

        // stop messaging
        messageCenter.stop();

        // stop battery monitor
        batteryMonitor.stop();

        // stop diagnostics
        stateLogger.stop();

        // stop storage
        handoffManager.stop();

        // stop notification channel
        if (null != notificationChannel)
        {
            notificationChannel.stop();
        }

        // stop search engine if present
        if (null != searchEngine)
        {
            searchEngine.stop();
        }

        // stop image cache if present
        if (null != imageCache)
        {
            imageCache.stop();
        }

        if (null != shareController)
        {
            shareController.stop();
        }

        // stop ticket manager
        if (null != ticketManager)
        {
            ticketManager.stop();
        }

        // stop wifi scanner
        if (null != wifiScanner)
        {
            wifiScanner.stop();
        }

        // stop social accounts
        if (null != socialAccounts)
        {
            socialAccounts.stop();
        }

        // stop linked accounts
        if (null != linkedAccounts)
        {
            linkedAccounts.stop();
        }

        // stop ticket repository
        if (null != ticketRepository)
        {
            ticketRepository.stop();
        }

        // stop directions controller
        if (null != directionsController)
        {
            directionsController.stop();
        }

        // stop favorites
        if (null != favorites)
        {
            favorites.stop();
        }

        // stop recipients
        if (null != recipients)
        {
            recipients.stop();
        }

        // stop recent messages if present
        if (null != recentMessages)
        {
            recentMessages.stop();
        }

        // stop place store if present
        if (null != places)
        {
            places.stop();
        }

        // stop network monitor
        if (null != networkMonitor)
        {
            networkMonitor.stop();
        }
		
        if (null != locationManager)
        {
            locationManager.stop();
        }

        // stop user manager
        if (null != userManager)
        {
            userManager.stop();
        }

        // stop history manager
        if (null != historyManager)
        {
            historyManager.stop();
        }

        // stop group manager
        if (null != groupManager)
        {
            groupManager.stop();
        }

        // stop trigger manager
        if (null != triggerManager)
        {
            triggerManager.stop();
        }

        // run the tasks registered for shutdown, once each
        while (!shutdownTasks.isEmpty())
        {
            shutdownTasks.remove(0).run();
        }

        // clear all listeners
        listeners.clearListeners();

        DiagLog.removeSession(briroto);
    }

    public boolean isFirstStart()
    {
        return (session.isFirstStart());
    }

    public boolean isStarted()
    {
        return started;
    }

    private int m_mode;
    private int m_networkMode;
    private boolean m_readOnly;
    private boolean notificationsEnabled;
    /**
     * setActive keeps a reference count. The session is active while the count is above zero and
     * returns the new count, or -1 when not started.
     */
    public int setActive(boolean active)
    {
        if (!started)
        {
            return -1;
        }

        if (active)
        {
            activeReferences++;
        }
        else
        {
            activeReferences--;
        }

        if (activeReferences <= 0)
        {
            // The count is clamped at zero, so surplus setActive(false) calls cannot push it
            // negative. Without the clamp, later true calls would fail to reactivate the session.
            activeReferences = 0;
            // Only a session that is active and has no deactivation already pending starts one.
            // This stops a second ResumeTask from being posted when the count stays at zero over
            // repeated calls.
            if (this.active && pendingActivation == null)
            {
                int state = com.briroto.android.hal.SystemInfo.getAppState();
                // Only app state 2 delays deactivation by 2000 ms. A new reference taken inside
                // that window cancels the task, so a quick release and re-acquire never toggles
                // the components. In any other state the session deactivates at once.
                if (2 == state)
                {
                    // deactivate after a delay
                    pendingActivation = new ResumeTask(com.briroto.android.hal.Helpers.wrapThis(this));
                    scheduler.postDelayed(pendingActivation, 2000L);
                }
                else
                {
                    applyActive(false);
                }
            }
        }
        else
        {
            // Taking a reference cancels any pending delayed deactivation before the active check,
            // so a queued ResumeTask cannot switch the session off after it has been re-acquired.
            if (pendingActivation != null)
            {
                scheduler.cancel(pendingActivation);
                pendingActivation = null;
            }
            if (!this.active)
            {
                applyActive(true);
            }
        }

        DiagLog.log(1, "[Briroto.setActive] Active references: " + com.briroto.android.hal.Helpers.toString(activeReferences));
        return activeReferences;
    }

    private boolean wasAdding;
    final void applyActive(boolean active)
    {
        // check if changed
        if (this.active != active)
        {
            boolean post = false;

            // set active state
            if (!active)
            {
                // record whether there is data left to send
                wasAdding = this.hasPendingWork();

                // force save
                session.save();
            }
            else
            {
                // On reactivation, a flush is forced only if data was left unsent at the last
                // deactivation and the battery monitor allows posting. The flag is then cleared so
                // it applies to one transition only.
                post = (getSettings().isEnabled() && wasAdding);
                wasAdding = false;
            }
            // The new state is stored before the components are notified. Their setActive
            // handlers, and refreshLocationState below, therefore see the updated value.
            this.active = active;

            // notify all components
            timer.setActive(active);
            taskScheduler.setActive(active);
            activityTracker.setActive(this.active);
            eventQueue.setActive(this.active);
            handoffManager.setActive(this.active);
            getNotificationChannel().setActive(this.active);
            getShareChecker().setActive(this.active);
            getWifiScanner().setActive(this.active);
            getSessionTracker().setActive(this.active);
            getTicketStore().setActive(this.active);
            getTicketListener().setActive(this.active);
            getContactStore().setActive(this.active);
            getPlaceStore().setActive(this.active);

            // A refreshed location state that wants fixes also forces a post. This covers the case
            // where enabling sharing needs an immediate upload even with no pending work.
            if (isPaused())
            {
                post = true;
            }

            // if we were enabled or disabled, make sure we post
            if (post)
            {
                eventQueue.doPost();
            }

            // notify on active changed
            dispatchEvent((AppContext) com.briroto.android.hal.Helpers.wrapThis(this), 65538, 2048, null);

            // cache out a new time point
            clock.tick();

            // log the change
            stateLogger.logPair(com.briroto.android.hal.Helpers.staticString("platform"), com.briroto.android.hal.Helpers.staticString("state"), com.briroto.android.hal.Helpers.staticString((this.active?"active":"inactive")));

            // log
            DiagLog.log(3, com.briroto.android.hal.Helpers.staticString("[Briroto.setActive] active:") + (this.active?"true ":"false ") + ("post:") + (post?"true":"false"));
        }
    }

    public boolean isActive()
    {
        return active;
    }

    public String getSessionId()
    {
        // validate state
        if (!started)
        {
            return null;
        }

        // get and check id
        String id = (session.getDeviceId());
        // With no id in the configuration, the event queue's last known id is copied back into it.
        // This call still returns null, and a later call returns the restored id.
        if (null == id)
        {
            // get the last known id and store it
            String lastId = eventQueue.getUserId();
            if (null != lastId)
            {
                session.setDeviceId(lastId);
            }
        }
        return id;
    }

    public TicketSession getConfig()
    {
        return session;
    }

    public BatteryMonitor getSettings()
    {
        return (initialized) ? (batteryMonitor) : null;
    }

    public com.briroto.android.api.CoreSession getLocationManager()
    {
        if (!initialized)
        {
            return null;
        }
        if (null == locationManager)
        {
            locationManager = new LocationManager2();
            if (started)
            {
                locationManager.start( com.briroto.android.hal.Helpers.wrapThis(this) );
            }
        }
        return locationManager;
    }

    public com.briroto.android.api.GroupSet getGroupSet()
    {
        if (!initialized)
        {
            return null;
        }
        if (null == userManager)
        {
            userManager = new UserManager();
            if (started)
            {
                userManager.restoreState( com.briroto.android.hal.Helpers.wrapThis(this), session.getIdentity() );
            }
        }
        return userManager;
    }

    public com.briroto.android.api.TicketManager getHistoryManager()
    {
        if (!initialized)
        {
            return null;
        }
        if (null == historyManager)
        {
            // timers have to work for this
            if(!scheduler.isRunning())
            {
                return null;
            }
            // create the store
            historyManager = new HistoryManager();
            if (started)
            {
                historyManager.start( com.briroto.android.hal.Helpers.wrapThis(this) );
            }
        }
        return historyManager;
    }

    public com.briroto.android.api.GroupManager getGroupManager()
    {
        if (!initialized)
        {
            return null;
        }
        if (null == groupManager)
        {
            groupManager = new GroupManager();
            if (started)
            {
                groupManager.start( com.briroto.android.hal.Helpers.wrapThis(this) );
            }
        }
        return groupManager;
    }

    public com.briroto.android.api.Lockable getLockable()
    {
        if (!initialized)
        {
            return null;
        }
        if (null == networkMonitor)
        {
            networkMonitor = new NetworkMonitor();
            if (started)
            {
                networkMonitor.start( com.briroto.android.hal.Helpers.wrapThis(this) );
            }
        }
        return networkMonitor;
    }

    public com.briroto.android.api.Messenger getSocialAccounts()
    {
        if (!initialized)
        {
            return null;
        }
        if (null == socialAccounts)
        {
            socialAccounts = new SocialAccounts();
            if (started)
            {
                socialAccounts.start( com.briroto.android.hal.Helpers.wrapThis(this) );
            }
        }
        return socialAccounts;
    }

    public com.briroto.android.api.AccountStore getAccountStore()
    {
        if (!initialized)
        {
            return null;
        }
        if (null == linkedAccounts)
        {
            linkedAccounts = new LinkedAccountsManager();
            if (started)
            {
                linkedAccounts.start(com.briroto.android.hal.Helpers.wrapThis(this));
            }
        }
        return linkedAccounts;
    }

    public com.briroto.android.api.Roster getTicketRepository()
    {
        if (!initialized)
        {
            return null;
        }
        if (null == ticketRepository)
        {
            ticketRepository = new TicketRepository();
            if (started)
            {
                ticketRepository.start( com.briroto.android.hal.Helpers.wrapThis(this) );
            }
        }
        return ticketRepository;
    }

    public com.briroto.android.api.Visibility getDirectionsController()
    {
        // These components exist only while started. A getter called before start() returns null
        // instead of creating an unstarted instance.
        if (!started)
        {
            // can only be created after starting
            return null;
        }
        if (null == directionsController)
        {
            directionsController = new DirectionsController();
            directionsController.start( com.briroto.android.hal.Helpers.wrapThis(this) );
        }
        return directionsController;
    }

    public com.briroto.android.api.EntryList getTriggerManager()
    {
        if (!started)
        {
            // can only be created after starting
            return null;
        }
        if (null == triggerManager)
        {
            triggerManager = new TriggerManager();
            triggerManager.start(com.briroto.android.hal.Helpers.wrapThis(this));
        }
        return triggerManager;
    }

    public com.briroto.android.api.PlaceFactory getPlaceFactory()
    {
        if (!started)
        {
            // can only be created after starting
            return null;
        }
        if (null == searchEngine)
        {
            searchEngine = new SearchEngine();
            searchEngine.start( com.briroto.android.hal.Helpers.wrapThis(this) );
        }
        return searchEngine;
    }

    public com.briroto.android.api.Storage getStorage()
    {
        return handoffManager;
    }

    public com.briroto.android.hal.ServiceRequester getServiceRequester()
    {
        if (null == serviceRequester)
        {
            serviceRequester = com.briroto.android.hal.HalFactory.createServiceRequester(platform.getContext());
        }
        return serviceRequester;
    }

    public String extractInviteCode(String message)
    {
        return IdUtil.extractInviteCode(message);
    }

    public boolean isSameInvite(String id1, String id2)
    {
        long idLong1 = IdUtil.parseId(id1);
        long idLong2 = IdUtil.parseId(id2);
        // An id that parses to 0 never matches anything, so two unparsable invite ids compare as
        // different even though both parse to 0.
        return (idLong1 == idLong2 && 0 != idLong1);
    }

    public com.briroto.android.api.Listenable decodeInvite(String message, int flags)
    {
        return decodeInvite(message, flags, null);
    }

    public com.briroto.android.api.Listenable decodeInvite(String message, int flags, com.briroto.android.api.Invite2 defaultInvite)
    {
        // attempt to extract an invite id from the message
        String invite = IdUtil.extractInviteCode(message);
        // Invites are decoded only when started and when a code can be extracted. Each request is
        // queued with its own listenable, which is tagged with the code.
        if (!started || null == invite)
        {
            return null;
        }

        // log that we're starting to decode an invite
        DiagLog.log(1, "[Briroto.decodeInvite] Code: " + invite);

        // create a listener
        com.briroto.android.api.Listenable listenable = new ListenerHub();
        listenable.setValue(281474976710657L, invite);

        // create and queue a request to handle the message
        InviteRequest request = new InviteRequest(com.briroto.android.hal.Helpers.wrapThis(this), invite, listenable, flags, defaultInvite);
        eventQueue.enqueue(request, true);
        return listenable;
    }

    public boolean openUrl(String message, int flags, com.briroto.android.api.Invite2 defaultInvite)
    {
        if (!started || com.briroto.android.hal.Helpers.isEmpty(message))
        {
            return false;
        }

        // log that we're starting to decode a url
        DiagLog.log(1, "[Briroto.openUrl] Message: " + message);

        AppContext briroto = com.briroto.android.hal.Helpers.wrapThis(this);

        // first tokenize the url
        InviteUrlParser res = new InviteUrlParser();
        // Profile hints in the URL are applied before the host check, so a nickname or avatar is
        // applied even when the server is not allowed. updateProfile ignores them when not
        // started.
        res.parseSegments(message, session.getUrlSettings(), false);
        updateProfile(res.getInitialNickname(), res.getInitialAvatar());

        // extract hostname
        String server = res.getServer();

        // check if host is allowed
        if (session.isUrlAllowed(server))
        {
            // extract all the invite tokens and process each one
            GArray<String> invites = res.getInviteCodes();
            if (null != invites)
            {
                int count = invites.length();
                if (count > 0)
                {
                    com.briroto.android.hal.GVector<com.briroto.android.api.Listenable> listeners = new com.briroto.android.hal.GVector<>(count);
                    for(int i=0; i<count; ++i)
                    {
                        // initialize invite request
                        String code = invites.at(i);
                        com.briroto.android.api.Listenable listener = decodeInvite(code, flags, defaultInvite);
                        if (null != listener)
                        {
                            listeners.addElement(listener);
                        }
                    }

                    // notify client of receiving these messages
                    dispatchEvent(briroto, 65538, 1, listeners);
                }
            }

            // extract all the group tokens and process each one
            GArray<String> groups = res.getGroups();
            if (null != groups)
            {
                int count = groups.length();
                if (count > 0)
                {
                    // The vector is sized to the number of codes, but findGroup results are added
                    // as returned, so entries may be null for unknown codes.
                    com.briroto.android.hal.GVector found = new com.briroto.android.hal.GVector<>(count);
                    for(int i=0; i<count; ++i)
                    {
                        String code = groups.at(i);
                        // With flag bit 1 set, each group code is handed to group-manager
                        // listeners as a GroupPair. Without it, the groups are looked up and
                        // collected. In the first case the final notification carries an empty
                        // vector.
                        if (0 != (flags & 1))
                        {
                            GroupPair request = new GroupPair(code, defaultInvite);
                            getGroupManager().dispatchEvent(briroto, 9, 1, request);
                        }
                        else
                        {
                            // check for group and accumulate it
                            found.addElement(getGroupManager().findGroup(code));
                        }
                    }

                    // notify client about all loaded groups
                    dispatchEvent(briroto, 65538, 8, found);
                }
            }
        }
        else
        {
            // notify client that url is blocked
            dispatchEvent(briroto, 65538, 32768, server);
        }

        // check for a viewer
        String viewer = res.getViewer();
        if (!com.briroto.android.hal.Helpers.isEmpty(viewer))
        {
            session.setViewer(viewer);
        }

        // check for an inline ticket
        com.briroto.android.api.Ticket ticket = res.build();
        if (null != ticket)
        {
            // notify client about inline ticket
            dispatchEvent(briroto, 65538, 2, ticket);
        }

        // route the path
        String moduleName = res.getScreen();
        if (null != moduleName)
        {
            // notify client about module
            dispatchEvent(briroto, 65538, 4, moduleName);
        }

        // check for a logging level
        String level = res.getLogLevel();
        if (!com.briroto.android.hal.Helpers.isEmpty(level))
        {
            // update log levels and persist them
            session.setFileLogLevel(level);
            session.setDebugLogLevel(level);
            session.save();

            // apply the new levels
            long disk = session.getFileLogLevel();
            int console = (int)session.getDebugLogLevel();
            DiagLog.applySettings((int)disk, console, null);

            // notify on url level applied
            int which = (5L > disk) ? 128 : 256;
            dispatchEvent(briroto, 65538, which, null);
        }
        return true;
    }

    public GArray<String> extractInviteCodes(String message)
    {
        // check message
        if (com.briroto.android.hal.Helpers.isEmpty(message))
        {
            return null;
        }

        // extract invite codes
        InviteUrlParser res = new InviteUrlParser();
        res.parseSegments(message, session.getUrlSettings(), false);
        return res.getInviteCodes();
    }

    public int getTicketIdFromInvite(String inviteId)
    {
        // check message
        if (com.briroto.android.hal.Helpers.isEmpty(inviteId))
        {
            return 0;
        }

        // extract id
        long id = IdUtil.parseId(inviteId);
        // A parse result of 0 is treated as invalid and returned as 0 without conversion. A valid
        // ticket id is therefore never 0.
        if (0 == id)
        {
            return 0;
        }

        // convert server id to ticket id
        return IdUtil.toTicketId(id);
    }

    public com.briroto.android.api.ImageSource requestInviteSnapshot(String id, GValue template, GValue options)
    {
        // Snapshot requests need a non-empty id, a template, a started session and the event queue
        // in state 3. Otherwise null is returned and nothing is queued.
        if (com.briroto.android.hal.Helpers.isEmpty(id) || null == template || !started || 3 != eventQueue.getState())
        {
            return null;
        }

        // create and queue a request to handle the message
        ImageRequest request = new ImageRequest();
        getShareChecker().getTaskQueue().addTask( new InviteSnapshotRequest(com.briroto.android.hal.Helpers.wrapThis(this), request, id, template, options) );
        return request;
    }

    public com.briroto.android.api.Ticket getTicketFor(com.briroto.android.api.Invite invite)
    {
        if (!started)
        {
            // only created after start
            return null;
        }
        return getContactStore().getTicketFor(invite);
    }

    public boolean addTicket(com.briroto.android.api.Ticket ticket)
    {
        if (!started)
        {
            // only created after start
            return false;
        }
        return getPlaceStore().addTicket(ticket);
    }

    public void sendTicket(com.briroto.android.api.Ticket ticket, com.briroto.android.api.Invite2 input)
    {
        if (!started)
        {
            // only created after start
            return;
        }

        // check parameters
        if (null != ticket && null != input && 1 == ticket.getState() && 0 != ticket.getInvites().length())
        {
            // set the invite address and remember the recipient
            input.setAddress2(userName);
            getRecipientStore().addRecipient(input);

            // create ticket request
            CreateTicketRequest request = new CreateTicketRequest(com.briroto.android.hal.Helpers.wrapThis(this), (TicketInternal) ticket, (TicketEntry) input);
            eventQueue.enqueue(request, true);
        }
    }

    public int getPendingCount()
    {
        return getServiceRequester().getPendingCount();
    }

    public void setFlags(int mode)
    {
        if (1 == mode)
        {
            m_mode = mode;
        }
        else if (3 == mode)
        {
            m_mode = mode;
        }
        else if (2 == mode)
        {
            // Switching to mode 2 is refused while the service requester reports 3 pending. Modes
            // 1 and 3 are always accepted, and any other value is ignored.
            if (3 != getPendingCount())
            {
                m_mode = mode;
            }
        }
    }

    public int getFlags()
    {
        return m_mode;
    }

    public void setReadOnly(boolean readOnly)
    {
        if (started)
        {
            return;
        }
        m_readOnly = readOnly;
    }

    public boolean isReadOnly()
    {
        return m_readOnly;
    }

    public void setNetworkMode(int mode)
    {
        if (started)
        {
            return;
        }
        m_networkMode = mode;
    }

    public int getNetworkMode()
    {
        return m_networkMode;
    }

    public void setTimeLimit(int time)
    {
        if (started)
        {
            return;
        }
        session.setMaxTicketLength(time);
    }

    public int getTimeLimit()
    {
        // After start this always returns -1 rather than the configured limit. The limit can only
        // be read, and set, before the session starts.
        return (started) ? -1 : session.getMaxTicketLength();
    }

    public void performPlatformAction()
    {
        com.briroto.android.hal.PlatformActions.perform(com.briroto.android.hal.Helpers.wrapThis(this));
    }

    public void setLoggingLevels(int memoryLogLevel, int fileLogLevel)
    {
        // Both levels must be in the range 1 to 7. If either is out of range the whole call is
        // ignored and neither level is set.
        if (memoryLogLevel < 1 || memoryLogLevel > 7)
            return;
        if (fileLogLevel < 1 || fileLogLevel > 7)
            return;
        DiagLog.setLevelsOverride(memoryLogLevel, fileLogLevel);
    }

    public String getLogFile()
    {
        // Prepare the log file for sending
        return DiagLog.prepareLogFile(com.briroto.android.hal.SystemInfo.getTime());
    }

    public GArray<com.briroto.android.api.Listenable> getListenables(com.briroto.android.api.Notifier listener)
    {
        // check if there even is a notifier
        if (null == listener)
        {
            return null;
        }

        // return all tracked listeners
        return ListenerCollector.collectListeners(com.briroto.android.hal.Helpers.wrapThis(this), listener);
    }

    public void setRestoreHistory(boolean restore)
    {
        historyRestored = restore;
    }

    public boolean isHistoryRestored()
    {
        return historyRestored;
    }

    public void setRestoreTime(long time)
    {
        // The only negative value accepted is -1, which is also the constructor default. Every
        // other negative time is silently dropped and the previous value is kept.
        if (time < 0)
        {
            if (-1 != time)
            {
                return;
            }
        }
        restoreTime = time;
    }

    public long getRestoreTime()
    {
        return restoreTime;
    }

    public void setRestoreEnabled(boolean restore)
    {
        if (started)
        {
            return;
        }
        restoreEnabled = restore;
    }

    public boolean isRestoreEnabled()
    {
        return restoreEnabled;
    }

    public void setVerbose(boolean verbose)
    {
        if (started)
        {
            return;
        }
        this.verbose = verbose;
    }

    public boolean isVerbose()
    {
        return verbose;
    }

    public boolean isSmsEnabled()
    {
        // SMS sync reads the inbox, which needs the READ_SMS permission
        return android.content.pm.PackageManager.PERMISSION_GRANTED == platform.getContext().checkCallingOrSelfPermission("android.permission.READ_SMS");
    }

    public boolean isConnected()
    {
        return (null != session.getIdentity());
    }

    public void setUserName(String userName)
    {
        // Non-empty names are stored in lowercase so that comparisons ignore case. Null or empty
        // input is stored unchanged.
        if (com.briroto.android.hal.Helpers.isEmpty(userName))
        {
            this.userName = userName;
        }
        else
        {
            this.userName = userName.toLowerCase();
        }
    }

    public String getUserName()
    {
        return userName;
    }

    public void setBaseUrl(String url)
    {
        eventQueue.setBaseUrl(url);
    }

    public String getBaseUrl()
    {
        return eventQueue.getBaseUrl();
    }

    public void setSharing(boolean sharing)
    {
        if (started)
        {
            return;
        }
        this.sharing = sharing;
    }

    public boolean isSharing()
    {
        return this.sharing;
    }

    public void attachToPlatform()
    {
        platform.attach(com.briroto.android.hal.Helpers.wrapThis(this));
    }

    public String getApiVersion()
    {
        StringBuilder sb = new StringBuilder(10);
        sb.append(2);
        sb.append('.');
        sb.append(16);
        sb.append('.');
        sb.append(81);
        return sb.toString();
    }

    public String getFullVersion()
    {
        StringBuilder sb = new StringBuilder(20);
        sb.append(getApiVersion());
        return sb.toString();
    }

    private boolean hasPendingWork()
    {
        // check if we have data to send
        return (active && (((UserManager) getGroupSet()).hasActiveTracking() || getGroupManager().hasPendingData()));
    }

    public boolean refreshSharing()
    {
        boolean enable = false;

        // process sharing
        if (session.isSharingLocation())
        {
            // Sharing is treated as enabled only when the configuration allows it and the history
            // manager's setSyncedFlag(false) returns true.
            enable = getHistoryManager().setSyncedFlag(false);
        }

        // check for change to sharing location
        if (enable != pendingWork)
        {
            // update state and post notification
            pendingWork = enable;
            int post = (pendingWork) ? (8192) : (16384);
            dispatchEvent((AppContext) com.briroto.android.hal.Helpers.wrapThis(this), 65538, post, null);
        }

        return enable;
    }

    public boolean isReceiving()
    {
        if (!active)
        {
            return false;
        }
        return getHistoryManager().setSyncedFlag(true);
    }

    public boolean isPaused()
    {
        boolean allowFixed = this.refreshSharing();
        this.getTicketListener().setLocationEnabled(allowFixed);

        LocationSource ui = getLocationSource();
        ui.update();

        // check platform allows and work to be done
        boolean fixed = getSettings().isEnabled() && (allowFixed || hasPendingWork() || isReceiving() || eventQueue.isBusy());

        return fixed;
    }

    public boolean isIdle()
    {
        // no location to share, no data to send and nothing to receive
        return !refreshSharing() && !hasPendingWork() && !isReceiving();
    }

    public void resume()
    {
        this.getTicketListener().setLocationEnabled(this.refreshSharing());
    }

    public String getApiKey()
    {
        return apiKey;
    }

    public String getAppId()
    {
        return appId;
    }

    public String getPrefix()
    {
        return prefix;
    }

    public com.briroto.android.hal.PlatformContext getContext()
    {
        return platform;
    }

    public void setDebug(boolean mode)
    {
        if (started)
        {
            return;
        }
        debugMode = mode;
    }

    public boolean isDebug()
    {
        // Debug mode is always on for the "bb" platform, whatever was set.
        return (debugMode || com.briroto.android.hal.DeviceInfo.getPlatform().equals("bb"));
    }

    public void updateProfile(String txt, String image)
    {
        // check if started and has valid parameters
        if (!started ||
            (com.briroto.android.hal.Helpers.isEmpty(txt) && com.briroto.android.hal.Helpers.isEmpty(image)))
        {
            return;
        }

        // update profile
        ProfileUpdater prof = new ProfileUpdater();
        prof.setProfile(com.briroto.android.hal.Helpers.wrapThis(this), txt, image);
    }

    public ContactSink getDiagnostics()
    {
        return stateLogger;
    }

    public MessageCollection getRecipientStore()
    {
        if (null == recipients)
        {
            recipients = new RecipientStore();
            if (started)
            {
                recipients.start( com.briroto.android.hal.Helpers.wrapThis(this) );
            }
        }
        return recipients;
    }

    public TicketStore getTicketStore()
    {
        if (null == favorites)
        {
            favorites = new FavoritesManager();
            favorites.init(platform, prefix);
            if (started)
            {
                favorites.start( com.briroto.android.hal.Helpers.wrapThis(this) );
            }
        }
        return favorites;
    }

    public TicketStorage getRecentMessages()
    {
        if (null == recentMessages)
        {
            recentMessages = new RecentMessageStore();
            recentMessages.init(platform, prefix);
            if (started)
            {
                recentMessages.start( com.briroto.android.hal.Helpers.wrapThis(this) );
            }
        }
        return recentMessages;
    }

    public WifiScanner getWifiScanner()
    {
        if (null == wifiScanner)
        {
            wifiScanner = new WifiMonitor();
            if (started)
            {
                wifiScanner.start( com.briroto.android.hal.Helpers.wrapThis(this) );
            }
        }
        return wifiScanner;
    }

    public PlaceCollection getPlaceCollection()
    {
        if (null == places)
        {
            places = new PlaceStore2();
            places.init(platform, prefix);
            if (started)
            {
                places.start( com.briroto.android.hal.Helpers.wrapThis(this) );
            }
        }
        return places;
    }

    public PermissionChecker getImageCache()
    {
        if (!started)
        {
            // can only be created after starting
            return null;
        }
        if (null == imageCache)
        {
            // create the store
            imageCache = new ImageCache();
            imageCache.start( com.briroto.android.hal.Helpers.wrapThis(this) );
        }
        return imageCache;
    }

    public void registerDeviceToken(String token)
    {
        // check for platform and token
        if (!started || com.briroto.android.hal.Helpers.isEmpty(token))
        {
            return;
        }

        // log
        DiagLog.log(2, "[Briroto.registerDeviceToken]");

        // create a command to process it
        eventQueue.enqueue(new DeviceRegistrationRequest(com.briroto.android.hal.Helpers.wrapThis(this), token), true);
    }

    public void unregisterDeviceToken()
    {
        // check for platform
        if (!started)
        {
            return;
        }

        // log
        DiagLog.log(2, "[Briroto.unregisterDeviceToken]");

        // create a command to process it
        eventQueue.enqueue(new DeviceRegistrationRequest(com.briroto.android.hal.Helpers.wrapThis(this), null), true);
    }

    public boolean hasDeviceToken()
    {
        return (null != session.getPushId());
    }

    public void handleRemoteNotification(String slug)
    {
        handleRemoteNotification(slug, null);
    }

    public void handleRemoteNotification(String slug, String aps)
    {
        // check for platform
        if (!started)
        {
            return;
        }

        // log
        DiagLog.log(2, "[Briroto.handleRemoteNotification] PUSH notification is reveived");
        DiagLog.logPacket(slug);

        getNotificationChannel().handleNotification(slug, aps);
    }

    public boolean submitTicketData(String id, long time, String data, GValue value)
    {
        if (started && !com.briroto.android.hal.Helpers.isEmpty(id) && !com.briroto.android.hal.Helpers.isEmpty(data) && value != null)
        {
            getContactStore().logEvent(id, time, data, value);
            return true;
        }
        return false;
    }

    public void setNotificationsEnabled(boolean enabled)
    {
        notificationsEnabled = enabled;
    }

    public boolean areNotificationsEnabled()
    {
        return notificationsEnabled;
    }

    public void setDebugLogLevel(int level)
    {
        // Out-of-range levels are ignored. A valid level is applied and also saved to the
        // configuration properties so it survives a restart.
        if (level < 1 || level > 7)
            return;
        DiagLog.setDisplayLevelOverride(level);
        session.getStore().put(com.briroto.android.hal.Helpers.staticString("g.dbgLog"), level);
        session.save();
    }

    public int getDebugLogLevel()
    {
        return DiagLog.getDisplayLevel();
    }

    public void setFileLogLevel(int level)
    {
        if (level < 1 || level > 7)
            return;
        DiagLog.setFileLevelOverride(level);
        session.getStore().put(com.briroto.android.hal.Helpers.staticString("g.fileLog"), level);
        session.save();
    }

    public int getFileLogLevel()
    {
        return DiagLog.getFileLevel();
    }

    public void setBuildName(String name)
    {
        AppConstants.buildName = name;
    }

    public GValue getAccount()
    {
        return callback;
    }

    public TicketStatus getTicketStatus()
    {
        return eventQueue;
    }

    public TaskQueue getTaskQueue()
    {
        // The task queue is exposed only while started, which matches its lifetime from start() to
        // stop().
        return (started) ? timer : null;
    }

    public TicketManager getTicketManager()
    {
        if (null == ticketManager)
        {
            ticketManager = new TicketProtocol();
            if (started)
            {
                ticketManager.start( com.briroto.android.hal.Helpers.wrapThis(this) );
            }
        }
        return ticketManager;
    }

    public ChainedRequestHandler getRequestHandler()
    {
        if (!started)
        {
            // can only be created after starting
            return null;
        }

        // validate instance
        if (null == requestHandler)
        {
            requestHandler = new SchemeRouter();
        }

        return requestHandler;
    }

    public com.briroto.android.hal.GVector<Runnable> getShutdownTasks()
    {
        return shutdownTasks;
    }

    public HandoffListener getShareController()
    {
        if (!started)
        {
            // can only be created after starting
            return null;
        }
        if (null == shareController)
        {
            shareController = new ShareController();
            shareController.start( com.briroto.android.hal.Helpers.wrapThis(this) );
        }
        return shareController;
    }

    public ArrivalTracker2 getNotificationChannel()
    {
        if (!started)
        {
            // can only be created after starting
            return null;
        }
        if (null == notificationChannel)
        {
            notificationChannel = new NotificationChannel(platform, prefix);
            notificationChannel.start( com.briroto.android.hal.Helpers.wrapThis(this) );
        }
        return notificationChannel;
    }

    public TicketSyncer getMessageCenter()
    {
        return (started) ? messageCenter : null;
    }

    public TimeSource getTimeSource()
    {
        return clock;
    }

    public TaskScheduler getTaskScheduler()
    {
        return taskScheduler;
    }

    public TicketSession getTicketSession()
    {
        return session;
    }

    public ProfileListener getProfileListener()
    {
        // These typed getters cast the lazily created component, so they share its rules: null
        // before start or initialization, and created on first call.
        return (ProfileListener) getLockable();
    }

    public ShareChecker getShareChecker()
    {
        return (ShareChecker) getImageCache();
    }

    public SessionTracker getSessionTracker()
    {
        return (SessionTracker) getDirectionsController();
    }

    public TicketListener getTicketListener()
    {
        return (TicketListener) getLocationManager();
    }

    public PlaceManager getPlaceManager()
    {
        return (PlaceManager) getAccountStore();
    }

    public ContactStore getContactStore()
    {
        return (ContactStore) getGroupSet();
    }

    public PlaceStore getPlaceStore()
    {
        return (PlaceStore) getHistoryManager();
    }

    public LocationSource getLocationSource()
    {
        return (LocationSource) getSettings();
    }

    public InviteManager getInviteManager()
    {
        return (InviteManager) getGroupManager();
    }

    private ShareSession getShareSession()
    {
        return (ShareSession) getTriggerManager();
    }

    public void onLowMemory()
    {
        // abort when not running
        if (!started)
        {
            return;
        }
        
        getShareChecker().onLowMemory();
    }

    public void setLocation(GLocation location)
    {
        long now = clock.getTime();
        // While inactive, ticket states are updated first. In app state 1 the location source is
        // woken, and the method returns early if the battery monitor has disabled location.
        if (!this.active)
        {
            getPlaceStore().updateStates(now);

            if (1 == com.briroto.android.hal.SystemInfo.getAppState())
            {
                getLocationSource().refresh();

                if (!getSettings().isEnabled())
                {
                    return;
                }
            }
        }

        boolean syncPost = this.refreshSharing();
        if (syncPost)
        {
            // add our location to the queue
            this.eventQueue.addLocation(now, location);
        }
        else
        {
            getTicketListener().setLocationEnabled(false);
            if (eventQueue.hasPending())
            {
                eventQueue.doPost();
            }
        }

        // Clean is true only when the session is active and sharing is on, so inactive or
        // non-sharing updates are never marked clean.
        boolean clean = (active && syncPost);
        getContactStore().sendTicketUpdate(location, syncPost, clean);
    }

    public void onLocationStateChanged(GLocation location)
    {
        if (!this.refreshSharing())
        {
            getTicketListener().setLocationEnabled(false);
        }
    }

    public boolean addListener(com.briroto.android.api.Notifier listener)
    {
        return listeners.addListener(listener);
    }

    public boolean removeListener(com.briroto.android.api.Notifier listener)
    {
        return listeners.removeListener(listener);
    }

    public GArray<com.briroto.android.api.Notifier> getListeners()
    {
        return listeners.getListeners();
    }

    public void dispatchEvent(com.briroto.android.api.Session session, int id, int arg, Object message)
    {
        // propagate event, indicating the current object as the owner
        com.briroto.android.api.Listenable briroto = (com.briroto.android.api.Listenable) com.briroto.android.hal.Helpers.wrapThis(this);
        // This session is passed as the owner, while the caller-supplied source travels as a
        // separate argument to every listener.
        listeners.dispatchEvent(briroto, session, id, arg, message);
    }

    public boolean hasValue(long key)
    {
        return listeners.hasValue(key);
    }

    public void setValue(long key, Object value)
    {
        listeners.setValue(key, value);
    }

    public Object getValue(long key)
    {
        return listeners.getValue(key);
    }

    public void removeValue(long key)
    {
        listeners.removeValue(key);
    }

    public Enumeration<Long> getKeys()
    {
        return listeners.getKeys();
    }

    public void copyValuesFrom(com.briroto.android.api.Listenable source)
    {
        listeners.copyValuesFrom(source);
    }
}
