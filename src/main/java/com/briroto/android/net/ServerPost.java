package com.briroto.android.net;

import com.briroto.android.api.Contact;
import com.briroto.android.api.Group;
import com.briroto.android.api.GroupSet;
import com.briroto.android.api.Invite;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.GList;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;

import java.util.Enumeration;

/*package*/ class ServerPost implements TicketCallback, DestinationListener, TicketStatus
{
    private com.briroto.android.api.Lockable api;
    private AppContext context;
    private TicketSession store;
    private TicketRequestHandler sender;
    private HttpJob batch;
    private LocationTicket locations;

    /**
     * Queued transfers waiting for the next batch; a batch takes at most 16 of them, and failed
     * ones are put back in front.
     */
    private GVector<TransferTask> pending = new GVector<TransferTask>(16);

    private int state;
    private boolean enabled = true;
    /**
     * Set while the queue is being drained over several batches, so doPost skips building new
     * syncs until it is empty.
     */
    private boolean flushing = false;
    /**
     * Set while buffered locations are being sent in slices of 610; keeps hasPending true until
     * the rest is sent.
     */
    private boolean chunking = false;

    private String username;
    private String password;
    private String authToken;
    private String postUrl;
    private String postKey;
    private String postToken;

    private Runnable flushTask;
    private Runnable scheduledTask;

    private int timeout;
    private int interval;
    private int pendingFlags;

    private long lastPostTime;

    /**
     * Starts in state 1 with a 30000 ms timeout and the same interval, so a post is due after 30
     * seconds by default.
     */
    public ServerPost()
    {
        lastPostTime = 0;
        timeout = 30000;
        interval = timeout;
        pendingFlags = 0;

        locations = new LocationHistory();

        state = 1;
    }

    /**
     * Must run before post(): it sets the context, session and sender that every later step uses.
     */
    public void init(AppContext source, GValue settings)
    {
        context = source;
        api = context.getLockable();
        store = context.getTicketSession();

        postUrl = InviteUrlParser.appendSlash(context.getApiKey());
        // A base URL the host set before start is kept.
        if (null == postKey)
        {
            postKey = InviteUrlParser.appendSuffix(context.getApiKey());
        }
        postToken = ReportBuilder.buildRequestParams(context.getContext());

        flushTask = new FlushTask(asListener());
        // Starting the clock here keeps addLocation from posting at once because of a zero last
        // post time.
        lastPostTime = Platform.getTime();

        if (null != settings)
        {
            username = settings.getString(Helpers.staticString("un"));
            password = settings.getString(Helpers.staticString("psw"));
            authToken = store.getToken();
            String lastKey = settings.getString(Helpers.staticString("key"));
            // A different API key means the saved login no longer applies, so the configured user
            // name and password are saved again.
            if(!Helpers.isEqual(lastKey, context.getApiKey()))
            {
                // Key has changed, store the configured credentials.
                store.storeCredentials(username, password);
            }
        }

        sender = new TicketRequestHandler();
        sender.setListener(asSender());
        sender.setContext(context);
    }

    public void stop()
    {
        sender.stop();
        sender = null;
        cancelScheduled();

        flushTask = null;
        clearScheduledFlush();
        batch = null;

        context = null;
        store = null;
        api = null;
        authToken = null;
    }

    /**
     * Becoming active rebuilds the timer task and, when idle and logged in, checks the session
     * token; with no token it drops to state 1 and logs in again.
     */
    public void setActive(boolean active)
    {
        // Setup timer task.
        int platformType = Platform.getPlatform();
        // Platform type 2 keeps its timer task whether or not the app is active.
        if (2 != platformType)
        {
            if (active)
            {
                flushTask = new FlushTask(asListener());
            }
            else
            {
                cancelScheduled();
                flushTask = null;
            }
        }

        if (active && !isBusy() && (3 == state))
        {
            // Make sure we are still valid.
            authToken = store.getToken();
            if (null == authToken) {
                state = 1;
                post();
            }
        }
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Offline mode puts the poster in state 3 with a placeholder batch, so isBusy is true and
     * doPost never sends. It has no effect once init has set a context.
     */
    public void setOfflineMode(boolean offline)
    {
        // Do not allow mode to be changed after launch.
        if (null != context) return;

        // Depending on mode switch data flow behaviour.
        if (offline)
        {
            state = 3;
            batch = new HttpJob();
        }
        else
        {
            state = 1;
            batch = null;
        }
    }

    /**
     * Buffers one location, drops points older than 172800000 ms (48 hours), logs how many were
     * lost, and when not active on platform 1 posts once a full interval has passed since the last
     * post.
     */
    public void addLocation(long time, GLocation loc)
    {
        // Add location to the tracking set.
        locations.addLocation(loc);

        // The count is taken after the add, so the lost count covers only points dropped by
        // setSyncState.
        int originalCount = locations.length();

        boolean toBeLost = locations.setSyncState(time, false, 172800000L);
        if (toBeLost)
        {
            int lostCount = originalCount - locations.length();
            DiagLog.log(4,
                    Helpers.staticString("[ServerPost.addLocation] Locations were lost: ") + Helpers.toString(lostCount));
        }

        // Flush some data if needed.
        if (!context.isActive())
        {
            DiagLog.log(3, Helpers.staticString("[ServerPost.addLocation] last posted:") + Helpers.toString(time - lastPostTime));
            if (1 == Platform.getPlatform() &&
                (time - lastPostTime) > interval)
            {
                context.getTaskQueue().flushScheduled(false);
                doPost();
            }
        }
    }

    public String getPostUrl()
    {
        return postUrl;
    }

    public String getBaseUrl()
    {
        return postKey;
    }

    public void setBaseUrl(String url)
    {
        postKey = url;
    }

    public String getAgent()
    {
        return postToken;
    }

    public boolean isSecure()
    {
        return context.isSharing();
    }

    public String getApiKey()
    {
        return context.getAppId();
    }

    public void setTimeout(int newTimeout)
    {
        timeout = newTimeout;
    }

    public int getInterval()
    {
        return interval;
    }

    /**
     * Chooses a login path: a saved token skips the server, user name and password come next, and
     * the bare API key is the last resort. Does nothing unless in state 1.
     */
    public void post()
    {
        if (1 != state)
        {
            return;
        }

        if (null != authToken)
        {
            completeLogin();
        }
        else if (null != username && null != password)
        {
            requestLoginWithCredentials();
        }
        else
        {
            requestLogin();
        }
    }

    private void requestLogin()
    {
        state = 2;
        if (!sender.send(context.getApiKey()))
        {
            // A failed key login stops the whole context through abort.
            onFailure(true, 4, null);
        }
    }

    private void requestLoginWithCredentials()
    {
        state = 2;
        if (!sender.sendLogin(context.getApiKey(), username, password))
        {
            reportError(32, null);
        }
    }

    /**
     * Moves to state 3 before doPost, since doPost returns at once in any other state.
     */
    private void completeLogin()
    {
        // Account is good to go, restore account state.
        state = 3;

        ContactStore members = context.getContactStore();

        // Initialize self group.
        ShareGroup selfGroup = (ShareGroup)members.getSelf();
        if (!selfGroup.isReadOnly())
        {
            members.renameGroup(selfGroup, null, Helpers.staticString("launch"));
        }

        PlaceStore places = context.getPlaceStore();
        places.ensureSynced();

        // Flush.
        doPost();

        // Announce state change.
        context.dispatchEvent(context, 1, 8, null);
    }

    public String getUserId()
    {
        return username;
    }

    public int getState()
    {
        return state;
    }

    public String getAccessToken()
    {
        return authToken;
    }

    /**
     * Sets new credentials, saves them if none are saved yet, and starts a login with them.
     */
    public void onSuccess(String user, String pass)
    {
        username = user;
        password = pass;

        // Update account management state.
        ContactStore contacts = context.getContactStore();
        contacts.setNameFilter(username, true);

        // Save credentials if not already saved.
        if (null == store.getIdentity())
        {
            store.storeCredentials(username, password);
        }
        // Announce state change.
        context.dispatchEvent(context, 1, 2, null);
        requestLoginWithCredentials();
    }

    /**
     * Saves the token with its expiry and finishes login, which starts the first post.
     */
    public void setAccessToken(String authToken, long expires)
    {
        // Save token and notify observers.
        store.setToken(authToken, expires);
        this.authToken = authToken;
        completeLogin();
    }

    public void onFailure(boolean bad, int reason, Contact source)
    {
        reportError(reason, source);
    }

    /**
     * State 4 is final here; context.stop() follows the event so listeners hear the reason first.
     */
    public void reportError(int reason, Contact source)
    {
        state = 4;
        context.dispatchEvent(context, 1, reason, source);
        context.stop();
    }


    public void enqueue(TransferTask post, boolean doFlush)
    {
        // Add request to active requests.
        pending.addElement(post);

        // Should we notify someone?
        if (doFlush)
        {
            // Indicate some new data is ready to be sent back.
            scheduleFlush();
        }
    }

    /**
     * Queues the task once delayMs have passed, then schedules a flush.
     */
    public boolean enqueueDelayed(final TransferTask post, int delayMs)
    {
        // Schedule the queueing task.
        final TicketStatus queue = asListener();
        context.getHandler().postDelayed(new Runnable() { public void run() { queue.enqueue(post, true); } }, delayMs);

        // Done.
        return true;
    }

    public boolean removeRequest(TransferTask post)
    {
        boolean candidate = pending.removeElement(post);
        if (candidate)
        {
            // Cancel the request.
            post.cancel();
        }

        return candidate;
    }

    /**
     * Posts at most one flush to the handler at a time, and only once logged in; doPost clears the
     * marker when it runs.
     */
    public void scheduleFlush()
    {
        // Are we performing flush at this time?
        // Is this processor registered?
        if ((null == scheduledTask) && (3 == state))
        {
            scheduledTask = new FlushTask(asListener());
            context.getHandler().post(scheduledTask);
        }
    }

    private void clearScheduledFlush()
    {
        scheduledTask = null;
    }

    /**
     * Locations alone count as pending once there are at least interval/1000 of them, e.g. 30
     * points at a 30000 ms interval.
     */
    public boolean hasPending()
    {
        return (pending.size() > 0) ||
               (locations.length() >= (interval / 1000)) ||
               chunking;
    }

    public boolean hasLocations()
    {
        return locations.length() > 0;
    }

    public boolean isChunking()
    {
        return chunking;
    }

    public long getLastPostTime()
    {
        return lastPostTime;
    }

    public int getLocationCount()
    {
        return locations.length();
    }

    /**
     * Reschedules the periodic flush after the current interval, but only while paused and either
     * active or on platform 2.
     */
    private void scheduleNext()
    {
        // Is this processor registered?
        if ((null == context) || (null == flushTask)) return;

        // Cancel any pending task.
        cancelScheduled();

        // Are we allowed to be tracking right now?
        if (!context.isActive() && (2 != Platform.getPlatform()))
        {
            return;
        }

        // Only continue if we are paused.
        if (context.isPaused())
        {
            // Schedule next post.
            context.getHandler().postDelayed(flushTask, interval);

            // Indicate that next request is scheduled.
            api.dispatchEvent(context, 5, 16, Long.valueOf(interval));
        }
    }

    private void cancelScheduled()
    {
        // Is this processor registered?
        if ((null == context) || (null == flushTask)) return;

        // Cancel any pending task.
        context.getHandler().cancel(flushTask);
    }

    /**
     * Picks the post interval: the session rate if any other group ticket or any sent invite's
     * share ticket has a state bit in 0x12, 60000 ms if an invite with an id is in state 4,
     * otherwise 30000 ms.
     */
    private int computeInterval()
    {
        // Start with default rate then walk over members and see what they want.
        int newInterval = (int)store.getUpdateInterval();
        Enumeration en;

        // Is anyone expecting location content?
        en = context.getGroupSet().elements();
        while (en.hasMoreElements())
        {
            // Get currently active group.
            ShareGroup curGroup = (ShareGroup)en.nextElement();

            // Groups other than self whose ticket is in state 0x12 need the default rate.
            TicketInternal curTicket = (TicketInternal)curGroup.getLatestTicket();
            if (!curGroup.isActive() && (null != curTicket) &&
                ((curTicket.getState() & 0x12) != 0))
            {
                return newInterval;
            }
        }

        // Share group does not require frequent posts, check invites.
        int wakeupInterval = -1;
        en = context.getInviteManager().elements();
        while (en.hasMoreElements())
        {
            // Get currently active invite.
            Group curInvite = (Group)en.nextElement();
            if ((4 == curInvite.getState()) && (null != curInvite.getId()))
            {
                wakeupInterval = 60000;

                // Invite requires normal requesting, check if we need to send any content.
                GArray shares = curInvite.listMembers(false);
                int shareCount = shares.length();
                for (int curShare = 0; curShare < shareCount; ++curShare)
                {
                    // Get current share.
                    Ticket curTicket = ((Invite)shares.at(curShare)).getTicket();
                    if ((null != curTicket) &&
                        ((curTicket.getState() & 0x12) != 0))
                    {
                        return newInterval;
                    }
                }
            }
        }

        // Something in waiting, wake up less frequently.
        if (-1 != wakeupInterval)
        {
            return wakeupInterval;
        }

        // Everyone is happy, just ping server.
        return 30000;
    }

    /**
     * The interval is the smaller of the configured timeout and the computed rate, and the
     * computed rate counts only while active. E.g. with a 30000 ms timeout and a 5000 ms session
     * rate the interval becomes 5000 ms.
     */
    private void updateInterval()
    {
        // Update timeout.
        int newTimeout = timeout;

        context.resume();

        // See if we can get away with sending less data.
        if (context.isActive())
        {
            // Fetch current calculated interval.
            int requestedInterval = computeInterval();

            // Take the smaller of default and requested.
            if (requestedInterval < newTimeout)
            {
                newTimeout = requestedInterval;
            }
        }

        // Update intervals.
        interval = newTimeout;
    }

    /**
     * Posts when at least elapsed ms have passed since the last post and the context is paused;
     * otherwise updates the interval and reschedules.
     */
    public void onTick(int elapsed)
    {
        // See if delay exceeded.
        if ((context.getTime() - lastPostTime) >= elapsed)
        {
            if (context.isPaused())
            {
                // Post the data.
                doPost();
            }
        }
        else
        {
            // Update timeout.
            updateInterval();

            // Schedule at new rate.
            scheduleNext();
        }
    }

    /**
     * Builds one round of work: syncs for group tickets and invites, then buffered locations, then
     * sends a batch. Returns early while a batch is in flight or before login.
     */
    public void doPost()
    {
        // Cancel any scheduled requests.
        clearScheduledFlush();

        if ((null == context) || isBusy()) return;

        if (3 != state) return;

        try
        {
            // Cancel any pending task.
            cancelScheduled();

            // If flushing is not in progress, we can restart tasks.
            if (!flushing)
            {
                // Make changes depending on load.
                if (context.isActive() && !chunking)
                {
                    // Get Group set to traverse.
                    GroupSet groups = context.getGroupSet();

                    // Flush any share groups.
                    Enumeration en;
                    en = context.getGroupSet().elements();
                    while (en.hasMoreElements())
                    {
                        // Get currently active group.
                        ShareGroup curGroup = (ShareGroup)en.nextElement();

                        // User cannot request content from self group.
                        if (curGroup.isActive()) continue;

                        // Sync group now.
                        TicketInternal curTicket = (TicketInternal)curGroup.getLatestTicket();
                        // In mode 1 only each group's main ticket is synced; other modes sync
                        // every paused, unfinished ticket and mark the main one.
                        if (1 != groups.getMode())
                        {
                            // Iterate through all tickets.
                            GArray tickets = curGroup.getTickets();
                            int ticketCount = tickets.length();
                            for (int curTicketIdx = 0; curTicketIdx < ticketCount; ++curTicketIdx)
                            {
                                // Get currently active ticket.
                                TicketInternal ticket = (TicketInternal)tickets.at(curTicketIdx);

                                if (ticket.isPaused() && !ticket.isCompleted())
                                {
                                    pending.addElement(new TicketSync(context, curGroup, ticket, curTicket == ticket));
                                }
                            }
                        }
                        else
                        {
                            // Sync the single ticket.
                            if (null != curTicket && !curTicket.isCompleted())
                            {
                                pending.addElement(new TicketSync(context, curGroup, curTicket, true));
                            }
                        }
                    }

                    // Flush any unposted invites.
                    en = context.getInviteManager().elements();
                    while (en.hasMoreElements())
                    {
                        // Get currently active invite.
                        TicketInvite i = (TicketInvite)en.nextElement();
                        if ((4 != i.getState()) || (null == i.getId()))
                        {
                            continue;
                        }

                        // Sync group items.
                        pending.addElement(new GroupEventsRequest(context, i));

                        // Invite requires normal requesting, check if we need to send any content.
                        GArray groupTicketSettings = i.listMembers(false);
                        int groupTicketSettingsCount = groupTicketSettings.length();
                        for (int curSettingIdx = 0; curSettingIdx < groupTicketSettingsCount; ++curSettingIdx)
                        {
                            MessageSettings currentSetting = (MessageSettings) groupTicketSettings.at(curSettingIdx);

                            // See if resolution needed.
                            ShareGroup curGroup = (ShareGroup) currentSetting.getMember();
                            TicketInternal curTicket = (TicketInternal) currentSetting.getTicket();
                            if (!curGroup.isActive() && (null != curTicket) &&
                                ((curTicket.getState() & 0x12) != 0))
                            {
                                pending.addElement(new TicketSyncAction(context, i, currentSetting, curGroup, curTicket));
                            }
                        }
                    }
                }

                // Check whether we have a spike in the pending location data.
                int locationCount = locations.length();
                if (0 != locationCount)
                {
                    // Large pending data is sent in chunks over the next few intervals.
                    if (locationCount > 610)
                    {
                        DiagLog.log(3, "[ServerPost.doPost] First chunk of location points is prepared");
                        chunking = true;

                        // Fetch current data.
                        GList<GLocation> pendingLocations = locations.getPendingLocations();

                        // Make sure that the structure is always fixed.
                        GList<GLocation> copiedLocations = new GList<GLocation>();

                        // Move the data elements to the first part of the request.
                        for (int curLocation = 0; curLocation < 610; ++curLocation)
                        {
                            GLocation l = pendingLocations.getFirst();
                            pendingLocations.removeFirst();
                            copiedLocations.addLast(l);
                        }

                        // Send only one chunk of data.
                        pending.addElement(new AppendLocationRequest(context, null, copiedLocations));
                    }
                    else
                    {
                        chunking = false;

                        TransferTask tracking = new AppendLocationRequest(context, null, locations.getPendingLocations());
                        pending.addElement(tracking);

                        // Buffer has been flushed.
                        locations = new LocationHistory();

                        PlaceStore places = context.getPlaceStore();
                        places.flushCompletedTickets();
                    }
                }
                else
                {
                    if (context.isReceiving())
                    {
                        context.getTicketListener().refresh();
                    }
                }
            }

            // Do we have anything to send?
            if (hasPending())
            {
                // Yes, perform a request.
                startBatch();
            }

        }
        catch (Exception e)
        {
            // Log exception.
            DiagLog.logThrowable(e, true);
        }

        // Indicate that next request is scheduled.
        scheduleNext();
    }

    public boolean isBusy()
    {
        return (null != batch);
    }

    /**
     * Sends up to 16 requests in one batch. With more queued, the first 16 go and flushing stays
     * set so the rest go in later rounds before any new work.
     */
    private void startBatch()
    {
        // Indicate that request is about to be sent.
        api.dispatchEvent(context, 5, 32, null);

        // No chunking currently.
        flushing = false;

        // Prepare endpoints.
        BatchRequest newRequest;
        int pendingRequestCount = pending.size();
        if (16 < pendingRequestCount)
        {
            DiagLog.log(3, "[ServerPost.startBatch] First chunk of api endpoints is prepared");
            // Mark that chunking process was started.
            flushing = true;

            // Submit only that much requests, we will post the rest later.
            GVector<TransferTask> copiedRequests = new GVector<TransferTask>(16);

            // Move the data elements to the first part of the request.
            for (int curRequest = 0; curRequest < 16; ++curRequest)
            {
                TransferTask request = pending.elementAt(curRequest);
                copiedRequests.addElement(request);
            }

            // Remove the elements with the smaller index first.
            pending.removeRange(0, 16);

            // Submit the requests.
            newRequest = new BatchRequest(context, asCallback(), copiedRequests);
            submit(newRequest);
        }
        else if (0 != pendingRequestCount)
        {
            // Request has all the endpoints assigned.
            GVector<TransferTask> batchContent = pending;

            // Renew the vector to keep everything clean.
            pending = new GVector<TransferTask>();
            newRequest = new BatchRequest(context, asCallback(), batchContent);

            // Submit the requests.
            submit(newRequest);
        }
    }

    private void submit(BatchRequest newRequest)
    {
        // Post request.
        batch = new LocationBatchRequest(context, newRequest);

        context.getTaskQueue().addTask(batch);
    }

    /**
     * Clears the busy marker, raises pending flags and puts back the batch's leftover requests in
     * front of anything queued since.
     */
    private void restoreBatch(BatchRequest current)
    {
        // Process pending operations.
        if (null != context)
        {
            flushFlags();
        }

        // One less request.
        batch = null;

        // Preserve had failed.
        GVector<TransferTask> had = null;
        if (null != current)
        {
            had = current.getRequests();
        }

        // If we have failed requests, restore.
        if ((null != had) && (had.size() > 0))
        {
            // Enable flushing.
            flushing = true;

            // Put remaining requests to the queue.
            for (Enumeration en = pending.elements(); en.hasMoreElements();)
            {
                had.addElement((TransferTask)en.nextElement());
            }
            // Leftovers keep their order ahead of newer requests, and flushing is set so the next
            // doPost sends them before adding syncs.
            pending = had;
        }
    }

    public void onBatchSuccess(BatchRequest request)
    {
        // Restore request queue.
        restoreBatch(request);

        if (null == context) return;

        // Update timeout.
        updateInterval();

        // There are more requests pending.
        if (hasPending())
        {
            doPost();
        }
        else
        {
            // Indicate that next request is scheduled.
            scheduleNext();
        }

        // Used to verify that data is flowing.
        lastPostTime = context.getTime();
    }

    public void onBatchFailure(BatchRequest request)
    {
        restoreBatch(request);
    }

    /**
     * Ignores expiry unless logged in and the token matches the current one, so a stale notice
     * cannot log out a newer session.
     */
    public void onTokenExpired(String token)
    {
        // Only proceed if the expired token was the one received from the server.
        if (3 != state) return;
        if ((null != authToken) && !authToken.equals(token)) return;

        // Force flags update.
        addFlags(64);

        // Start account token request.
        state = 1;
        authToken = null;
        store.removeToken();
        post();
    }

    public void addFlags(int value)
    {
        pendingFlags |= value;
    }

    /**
     * Sends all collected flags as one event and clears them; does nothing when none are set.
     */
    public void flushFlags()
    {
        // Is anything set?
        if (0 != pendingFlags)
        {
            context.dispatchEvent(context, 1, pendingFlags, null);
            pendingFlags = 0;
        }
    }

    private TicketStatus asListener()
    {
        return Helpers.<TicketStatus>wrap(this);
    }

    private TicketCallback asSender()
    {
        return Helpers.<TicketCallback>wrap(this);
    }

    private DestinationListener asCallback()
    {
        return Helpers.<DestinationListener>wrap(this);
    }
}
