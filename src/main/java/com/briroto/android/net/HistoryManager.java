/*
 * Keeps the in-memory ticket list, indexed by ID and by invite code, and reconciles it with server
 * fetches and the locally saved history. start() caches the app context components and has
 * HistoryStore load expired history. fetchTickets queues a TicketsFetchRequest; its result, or an
 * empty CacheState posted through HistorySyncTask, reaches applySync, which merges, drops and adds
 * tickets and sets synced on its first call. Tickets enter the list only through addTicketInternal
 * and leave only through removeTicket, so the list, both hash indexes and the bindings stay in
 * step. Once synced, onReset re-sorts with TicketOrderComparator and writes the first ticket's
 * expire time to the preferences.
 */
package com.briroto.android.net;

import com.briroto.android.api.GPlace;
import com.briroto.android.api.Invite2;
import com.briroto.android.api.Notifier;
import com.briroto.android.api.Route;
import com.briroto.android.api.Schedule;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.ContactInfo;
import com.briroto.android.hal.DeviceInfo;
import com.briroto.android.hal.GList;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.KeyValueStore;

import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;

class HistoryManager implements PlaceStore {
    /**
     * Set to true only by the first applySync. It gates sorting in onReset, changes made through
     * setOffset, and event dispatch in addTicketInternal.
     */
    private boolean synced;
    /**
     * Sorted by TicketOrderComparator after each effective onReset, so element 0 is the ticket
     * that updateFlags and updateExpireTime inspect.
     */
    private GVector<Ticket> tickets;
    /**
     * Holds only tickets with a non-null ID. sendTicketData indexes again, so an ID set after the
     * ticket was listed gets picked up there.
     */
    private Hashtable<String, Ticket> ticketsById;
    /**
     * Keyed by each invite's getSubtitle(). If two tickets share a code, the one indexed last
     * wins, and removing either ticket drops the key.
     */
    private Hashtable<String, Ticket> ticketsByInvite;
    /**
     * lastViewTime and viewWindowEnd change together, and only when setUpdateWindow is asked to
     * reset the last view; updateWindowEnd moves on every call.
     */
    private long lastViewTime;
    private long viewWindowEnd;
    private long updateWindowEnd;
    /**
     * Mirrors the value written to prefs under latest_expire_time_v2 and caps the lower bound of
     * an incremental fetch.
     */
    private long latestExpireTime;
    /**
     * IDs whose completion was deferred while the task queue was chunking; flushCompletedTickets
     * sends them and clears the list.
     */
    private GVector<String> pendingCompletes;
    private Comparator<Ticket> comparator;
    private TicketSession settings;
    private AppContext context;
    private TicketManager ticketSender;
    private TicketStatus taskQueue;
    private KeyValueStore prefs;
    private TimeSource clock;
    private TicketEventHandler listener;
    private HistoryStore historyStore;
    /**
     * True only between onReset setting it and sortTickets clearing it; sortTickets returns early
     * when it is false.
     */
    private boolean dirty;
    /**
     * When true, addTicketInternal dispatches its added event even before the first sync, and
     * addListener replays nothing.
     */
    private boolean autoSend;
    /**
     * When true, addTicket also queues the same create job again after retryDelay.
     */
    private boolean autoRetry;
    private int retryDelay;
    /**
     * Always 0 or 1 because setOffset drops other values; it selects the rule used by
     * isTicketActive.
     */
    private int viewMode;

    public HistoryManager() {
        synced = false;
        tickets = new GVector<Ticket>();
        ticketsById = new Hashtable<String, Ticket>();
        ticketsByInvite = new Hashtable<String, Ticket>();
        lastViewTime = 0;
        viewWindowEnd = 0;
        updateWindowEnd = 0;
        latestExpireTime = 0;
        pendingCompletes = new GVector<String>();
        comparator = new TicketOrderComparator();
        dirty = false;
        autoSend = true;
        autoRetry = false;
        retryDelay = 60000;
        viewMode = 0;
        historyStore = new HistoryStore();
    }

    public boolean isSynced() {
        return synced;
    }

    public GArray<Ticket> getTickets() {
        return tickets;
    }

    @Override
    public boolean isLoaded() {
        // Equivalent to updateFlags(false, true): true when the first ticket is active, started
        // and visible, or when stored history still reports unexpired locations.
        return setSyncedFlag(false);
    }

    @Override
    public boolean setSyncedFlag(boolean anyState) {
        return updateFlags(anyState, true);
    }

    @Override
    public boolean updateFlags(boolean anyState, boolean visible) {
        // Needs start() to have set clock. Only element 0 is checked, which relies on the sort
        // placing active, started and visible tickets first.
        long ts = clock.getTime();
        boolean hasActive = false;

        if (tickets.size() > 0) {
            Ticket t = tickets.elementAt(0);
            if (isTicketActive(t, ts)) {
                // With anyState false, an active ticket that has not started yields false.
                hasActive = (anyState || t.hasStarted());
                if (visible && !t.isVisible()) {
                    hasActive = false;
                }
            }
        }
        //  If new locations are available, return true
        if (historyStore.locExpireTime > ts) {
            hasActive = true;
        }

        return hasActive;
    }

    public void refresh() {
        // context is null before start() and after stop(), so a call at those times does nothing.
        if (null == context) return;

        DiagLog.log(1, "[HistoryManager.refresh]");

        if (context.isReceiving()) {
            return;
        }
        if (canFetch()) {
            refreshTickets();
        }
    }

    @Override
    public void addListener(Notifier notifier) {
        // Replays the added event to a new notifier for the leading tickets that have state bits
        // 0x12. It stops at the first ticket without them, which works because the sort puts those
        // tickets first.
        if (synced && !autoSend && null != context) {
            for (int i = 0, j = tickets.size(); i < j; i++) {
                Ticket t = tickets.elementAt(i);
                if (0 == (t.getState() & 0x12)) {
                    break;
                }
                notifier.dispatchEvent(context, 1, 131072, t);
            }
        }
    }

    public boolean addInvite(Invite2 invite) {
        if (null == context || null == invite) return false;
        // Types 1, 2, 3, 6, 7 and 9 are always accepted; 4, 5 and 10 depend on account linking; 8
        // depends on the platform string; 11 is delegated to the ticket repository. Any other type
        // returns false.
        switch (invite.getType()) {
            case 1:
            case 2:
            case 3:
            case 6:
            case 7:
            case 9:
                return true;
            case 4:
            case 5:
            case 10:
                return context.getAccountStore().isLinked(invite);
            case 8:
                return DeviceInfo.getPlatform().equals("android");
            case 11:
                return context.getTicketRepository().addInvite(invite);
        }
        return false;
    }

    public void setPending(boolean queueTickets) {
        autoSend = queueTickets;
    }

    public boolean isPending() {
        return autoSend;
    }

    public void setFrozen(boolean freeze) {
        autoRetry = freeze;
    }

    public boolean isFrozen() {
        return autoRetry;
    }

    public void setLimit(int retryTimeout) {
        retryDelay = retryTimeout;
    }

    public int getLimit() {
        return retryDelay;
    }

    public void setOffset(int start) {
        // Ignored before start() and after the first sync.
        if (null == context || synced) return;
        switch (start) {
            case 0:
            case 1:
                viewMode = start;
                break;
        }
    }

    public int getOffset() {
        return viewMode;
    }

    public long getLastViewTime() {
        return lastViewTime;
    }

    public boolean isExpired() {
        // True while the current time is before viewWindowEnd, which setUpdateWindow sets to the
        // last-view time plus the update interval.
        return (clock.getTime() < viewWindowEnd);
    }

    //! Find a ticket by ID
    public Ticket getTicketById(String id) {
        // Null or empty IDs return null without a lookup, since Hashtable.get throws on a null
        // key.
        return (Helpers.isEmpty(id)) ? null : findTicket(id);
    }

    //! Find a ticket by one of its invite codes
    public Ticket getTicketByName(String name) {
        // A null result from extractCode means there is nothing to look up.
        name = IdUtil.extractCode(name);
        if (null == name) return null;
        return findTicketByInvite(name);
    }

    /**
     * Must run before any method that uses clock, settings, prefs or listener. The history store
     * loads its expired tickets before the listeners are registered.
     */
    public void start(AppContext appContext) {
        //  Store a reference to important components
        context = appContext;
        taskQueue = context.getTicketStatus();
        ticketSender = context.getTicketManager();
        settings = context.getConfig();
        clock = context.getTimeSource();

        //  Get our preferences
        prefs = HalFactory.openKeyValueStore(context.getContext().getContext(), context.getPrefix());

        //  Start history store so we have our expired tickets
        historyStore.start(appContext);

        //  Now set up our listeners
        registerListeners();
    }

    /**
     * Saves history while the list still holds every ticket, then unwinds each ticket through
     * removeTicket while context is still set, and only then clears the components.
     */
    public void stop() {
        //  Save history
        historyStore.stop(tickets);

        //  Dump the tickets and unhook ourselves from the ticket object first
        while (tickets.size() > 0) {
            // removeTicket removes element 0 on each pass, so the loop ends when the list is
            // empty.
            removeTicket((TicketInternal) tickets.elementAt(0));
        }

        unregisterListeners();
        // Runs while prefs is still set, storing 0 as the expire time.
        saveExpireTime(0);

        //  Free resources
        historyStore = null;

        prefs = null;
        settings = null;

        taskQueue = null;
        ticketSender = null;

        context = null;
    }

    public void setActive(boolean active) {
        // When deactivating, history is saved before the tickets are told.
        historyStore.onActiveChanged(active, tickets);
        for (Enumeration<Ticket> e = tickets.elements(); e.hasMoreElements();) {
            ((TicketInternal) e.nextElement()).setActive(active);
        }
    }

    public boolean isTicketActive(Ticket t, long ts) {
        //  Make sure tickets are within range
        if (0 == viewMode) {
            return (t.getExpireTime() > ts);
        } else {
            return (0 != (t.getState() & 0x12));
        }
    }

    //! Update ticket states, stopping at the first ticket in state 64
    public void updateStates(long when) {
        for (int i = 0, j = tickets.size(); i < j; ++i) {
            TicketInternal t = (TicketInternal) tickets.elementAt(i);
            if (64 == t.getState()) {
                return;
            }
            t.isExpiredAt(when);
            if (t.getExpireTime() < when) {
                //  A ticket that is flat expired should be completed
                if (16 == t.getState()) {
                    DiagLog.log(4, "[HistoryManager.updateState] Invalid ticket state");
                }
            }
        }
    }

    //! "Last Viewed" marker
    public void updateLastView(long ts, boolean force) {
        // Only a later timestamp moves the windows; equal or older ones are ignored.
        if (ts > lastViewTime) {
            setUpdateWindow(ts, force);
        }
    }

    public boolean isUpdateWindowOpen() {
        return (clock.getTime() < updateWindowEnd);
    }

    private void setUpdateWindow(long ts, boolean resetLastView) {
        // Example: ts 1,000,000 with an interval of 300,000 gives updateWindowEnd 1,300,000. With
        // resetLastView, lastViewTime becomes 1,000,000 and viewWindowEnd becomes 1,300,000.
        updateWindowEnd = ts + settings.getUpdateInterval();
        if (resetLastView) {
            lastViewTime = ts;
            viewWindowEnd = updateWindowEnd;
        }
    }

    private boolean canFetch() {
        // When a fetch is forced or this is the first start, being connected is enough; otherwise
        // settings.isFetchAllowed() alone decides.
        if (settings.isFetchForced() || context.isFirstStart()) {
            return (context.isConnected() || settings.isFetchAllowed());
        }
        return settings.isFetchAllowed();
    }

    //  Ensures the cache is synced so operations requiring this will go through
    public void ensureSynced() {
        if (isSynced()) {
            return;
        }
        if (canFetch()) {
            fetchTickets(true);
        } else {
            // Posts a HistorySyncTask that applies an empty CacheState, so the first-sync path
            // still runs and sets synced, provided the context is still started at that time.
            scheduleStart();
        }
    }

    public void refreshTickets() {
        fetchTickets(false);
    }

    private void fetchTickets(boolean forceFull) {
        //  This fetch serves any queued "history" sync (flag 2) of the notification channel
        context.getNotificationChannel().clearSyncFlags(2);
        // Incremental example: now 20,000,000 and latestExpireTime 10,000,000 give min(5,600,000,
        // 10,000,000) = 5,600,000. A latestExpireTime of 0 gives 0.
        long last = 0;
        if (forceFull) {
            // A full fetch starts from the newest expired history ticket. With no history, it
            // starts from now minus the restore time, or from 0 when the restore time is -1; for
            // example, now 50,000,000 and restore 30,000,000 give 20,000,000.
            long prev = context.getRestoreTime();
            if (0 == historyStore.latestExpire) {
                last = (-1 == prev) ? 0 : clock.getTime() - prev;
            } else {
                last = historyStore.latestExpire;
            }
        } else {
            //  Make sure we have 4 hrs worth of tickets for grace period
            last = Math.min(clock.getTime() - 14400000L, latestExpireTime);
        }

        TicketsFetchRequest job = new TicketsFetchRequest(context, context.isHistoryRestored(), forceFull, last);
        taskQueue.enqueue(job, true);
    }

    //  Final step of sync process
    public void applySync(CacheState incoming) {
        // Captured before the first-time branch sets synced, so the profile and invite steps below
        // run once.
        boolean wasSynced = synced;
        // On later syncs, the list is walked in order: tickets also present in the fetch are
        // merged, missing ones are dropped, and the fetch's leftovers are added afterwards.
        if (synced) {
            for (int i = 0, j = tickets.size(); i < j; ++i) {
                TicketInternal current = (TicketInternal) tickets.elementAt(i);
                String id = current.getId();
                // Tickets without an ID cannot match a fetched entry, so they are kept untouched.
                if (Helpers.isEmpty(id)) {
                    continue;
                }

                //  Stop once tickets older than the synced range are reached
                if (current.getExpireTime() < incoming.lastSync) {
                    // Tickets past this point are neither merged nor dropped.
                    break;
                }

                //  See if it's also in the latest fetch
                TicketInternal update = incoming.entries.get(id);
                if (null != update) {
                    //  This is the merge/update case
                    current.mergeFrom(update, context, false, false);
                    //  No need to repeat later ...
                    incoming.entries.remove(id);
                } else {
                    //  Not in the fetch anymore, so drop it
                    removeTicket(current);
                    // removeTicket shifts later elements left, so i and j step back to visit the
                    // element now at i. For example, removing index 2 of 5 makes the old index 3
                    // the new index 2, with j at 4.
                    --i;
                    --j;
                }
            }
            //  Add the remaining fetched tickets
            for (Enumeration<String> e = incoming.entries.keys(); e.hasMoreElements();) {
                String id = e.nextElement();
                TicketInternal added = incoming.entries.get(id);
                if (isTicketActive(added, clock.getTime())) {
                    addToList(added);
                    ticketSender.setTicketActive(added, false);
                }
            }
            context.resume();
        } else {
            //  This is the first time event
            for (Enumeration<TicketInternal> e = historyStore.expiredTickets.elements(); e.hasMoreElements();) {
                addTicketInternal(e.nextElement(), false);
            }

            for (Enumeration e = incoming.queue.elements(); e.hasMoreElements();) {
                TicketInternal item = (TicketInternal) e.nextElement();
                TicketInternal current = (TicketInternal) findTicket(item.getId());

                if (null == current) {
                    addToList(item);
                } else {
                    current.mergeFrom(item, context, false, false);
                }
                if (item.isActive()) {
                    item.isValid();
                }
            }
            synced = true;
        }
        // A positive lastTime from the fetch resets the last-view marker and both windows.
        if (incoming.lastTime > 0) {
            setUpdateWindow(incoming.lastTime, true);
        }
        // On the first sync this is the first real sort, because earlier onReset calls ran while
        // synced was false.
        onReset();

        if (!wasSynced) {
            //  Ensure we sync our profile name + avatar to the server (only first time sync)
            if (ProfileUpdater.isProfileEmpty(context) && ProfileUpdater.isInitProfile(context)) {
                ContactInfo contact = HalFactory.loadContactInfo(context.getContext().getContext());
                if (contact.isAvailable()) {
                    new ProfileUpdater().setProfile(context, contact.getName(), null, contact.getAvatar());
                }
            }
            // Also sets synced inside the store, which is what allows historyStore.saveTickets to
            // write anything.
            historyStore.markInvitesSent(tickets);
            if (0 == tickets.size()) {
                settings.setHasActiveTickets(false);
            }

            //  Finally, get the queue rolling again (now that active tickets have been loaded/synced)
            context.getTicketStatus().addFlags(128);
        }
    }

    private void scheduleStart() {
        // Posted to the handler, so the sync runs later instead of inside the caller.
        context.getHandler().post(new HistorySyncTask(context));
    }

    @Override
    public boolean addTicket(Ticket ticket) {
        //  Check
        if (ticket == null) {
            return false;
        }

        //  Do we already have an ID?  Can't happen if it's a legit Ticket object.
        if (!Helpers.isEmpty(ticket.getId())) {
            return false;
        }

        //  Make sure it isn't in the list yet also
        if (tickets.contains(ticket)) {
            return false;
        }

        //  Go through and record each invite with our last address
        String address = context.getUserName();
        // When a user name is known, it becomes every invite's address.
        if (!Helpers.isEmpty(address)) {
            GArray invites = ticket.getInvites();
            int count = invites.length();
            for (int i = 0; i < count; ++i) {
                ((Invite2) invites.at(i)).setAddress2(address);
            }
        }

        //  Patch it up a little
        TicketInternal t = (TicketInternal) ticket;
        long now = clock.getTime();
        t.setStartTime(now);
        // Passes now plus the ticket's duration; for example, now 1,000,000 and a duration of
        // 3,600,000 give 4,600,000.
        t.applyTimeOffset(now + ((TicketInternal) ticket).getDuration2(), true);
        t.hasFlag(2);

        //  We always add the ticket
        addToList(t);

        //  Notify the user interface that our state has changed
        TicketListener tickets = (TicketListener) context.getLocationManager();
        // Tells the location manager, cast to TicketListener, whether sharing is on.
        tickets.setLocationEnabled(context.isSharing());

        //  And launch the ticket creation task
        TicketCreateRequest job = new TicketCreateRequest(context, t);
        taskQueue.enqueue(job, true);
        if (autoRetry) {
            taskQueue.enqueueDelayed(job, retryDelay);
        }

        settings.setHasActiveTickets(true);

        return true;
    }

    /**
     * Collects append items for the message lookup, destination, timed data, route, schedule and
     * every pending event field, and queues one TicketAppendRequest for them. It then queues
     * either an ownership request or an initial location, registers invite targets, indexes the
     * ticket and dispatches the completion event.
     */
    public void sendTicketData(TicketInternal t, int duration, Hashtable<Long, GValue> pendingEvents) {
        // A duration mismatch is applied through modify before anything is built.
        if (t.getDuration2() != duration) {
            t.modify(duration, null, null);
        }

        GValue params = new DataNode(1);
        long ticketTimestamp = t.getStartTime();
        String ticketPhone = t.getMessage();
        if (!Helpers.isEmpty(ticketPhone)) {
            params.addObject(ticketSender.lookupTicket(ticketTimestamp, ticketPhone));
        }

        //  Check for embedded place
        GPlace place = t.getDestination();
        if (null != place) {
            params.addObject(ticketSender.createPlaceTicket(ticketTimestamp, place));
        }

        //  Check for embedded timed data
        long duration2 = t.getCreatedTime();
        // A created time of 0 means no timed item is added.
        if (0 != duration2) {
            long expire = t.getUpdatedTime();
            params.addObject(ticketSender.createTimedTicket(ticketTimestamp, expire, duration2));
        }
        Route route = t.getActiveRoute();
        if (null != route) {
            params.addObject(ticketSender.createRouteTicket(ticketTimestamp, route));
        }
        Schedule schedule = t.getSchedule();
        if (null != schedule) {
            params.addObject(ticketSender.createMemberTicket(ticketTimestamp, schedule));
        }

        //  Next batch up new fields
        for (Enumeration<Long> e = pendingEvents.keys(); e.hasMoreElements();) {
            Long timestamp = e.nextElement();
            GValue event = pendingEvents.get(timestamp);
            long timestampPrimitive = timestamp.longValue();
            // Every field of every pending event is recorded on the ticket. A visibility field at
            // timestamp 0 goes straight to setTicketData instead of into the batch.
            for (Enumeration<String> fields = event.getKeys(); fields.hasMoreElements();) {
                String key = fields.nextElement();

                GValue v = event.getObject(key);

                t.recordEvent(timestampPrimitive, key, v);

                if (0 == timestampPrimitive && Helpers.isEqual(key, Helpers.staticString("visibility"))) {
                    ticketSender.setTicketData(t, v);
                } else {
                    params.addObject(ticketSender.createTicket(ticketTimestamp, timestampPrimitive, key, v));
                }
            }
        }

        // Nothing is sent when no item was collected.
        if (params.size() > 0) {
            TicketAppendRequest job = new TicketAppendRequest(context, t.getId(), params);
            taskQueue.enqueue(job, false);
        }

        // With both a session ID and a property map, ownership is queued and the location steps
        // are skipped.
        if (null != t.getSessionId() && null != t.getPropertyMap()) {
            SetOwnershipRequest job = new SetOwnershipRequest(context, t, t.getSessionId(), t.getPropertyMap());
            taskQueue.enqueue(job, true);
        } else if (60000 >= t.getDuration()) {
            //  Short tickets get the current location right away
            GLocation cur = context.getLocationManager().getLocation();
            // Needs a current fix and location sharing. The copy is restamped with the ticket's
            // start time before being appended.
            if (null != cur && settings.isSharingLocation()) {
                LocationFix new_loc = (LocationFix) cur.copy();
                new_loc.setTime(ticketTimestamp);
                GList<GLocation> locs = new GList<GLocation>();
                locs.addLast(new_loc);
                AppendLocationRequest job = new AppendLocationRequest(context, t, locs);
                taskQueue.enqueue(job, false);

                ContactStore cs = context.getContactStore();
                // The fix is sent as a ticket update only when the contact store's route is empty.
                if (0 == cs.getRoute().length()) {
                    cs.sendTicketUpdate(new_loc, true, true);
                }

            }
        } else {
            //  Longer tickets re-evaluate sharing, which starts location updates
            context.resume();
        }

        GArray targets2 = t.getInvites();
        for (int j = 0; j < targets2.length(); ++j) {
            // Every invite must be a TicketEntry for this cast.
            TicketEntry invite = (TicketEntry) targets2.at(j);
            ticketSender.addTicketTarget(t, invite);
        }

        // Indexing again here makes an ID set after the ticket was listed findable by
        // getTicketById.
        indexTicket(t);

        //  Notify listeners that add actually completed
        t.dispatchEvent(context, 4, 1, t);
    }

    //  These two functions actually "add to" the main main list.
    public void addToList(TicketInternal t) {
        addTicketInternal(t, true);
    }

    /**
     * Order of steps: list, ID index, invite index, binding, listener, sort. The added event is
     * sent only when dirtyList is set and either synced or autoSend is true, so history entries
     * added on the first sync send none.
     */
    private void addTicketInternal(TicketInternal t, boolean dirtyList) {
        tickets.addElement(t);
        indexTicket(t);
        indexInvites(t);
        t.bindTo(context, Helpers.wrapThis(this));
        listener.onTicketStarted(t);
        //  Trigger updates which change the sort order
        onReset();
        //  Notify listeners that add actually completed
        if (dirtyList && (synced || autoSend)) {
            context.dispatchEvent(context, 1, 131072, t);
        }
    }

    //  In addition to removing from our internal list, remove these entries from our internal structures
    public void removeTicket(TicketInternal t) {
        // Reverses the add steps: the listener and binding are released before the list and
        // indexes drop the ticket. Unlike adding, removal triggers no re-sort.
        listener.onTicketStopped(t);
        t.bindTo(null, null);
        tickets.removeElement(t);
        unindexTicket(t);
        unindexInvites(t);
        context.dispatchEvent(context, 1, 262144, t);
    }

    //  Save the history after a listed ticket changed state; the state may change the sort order
    public void persist(TicketInternal t) {
        // Unlisted tickets and calls after stop() are ignored.
        if (null == context || !tickets.contains(t)) return;
        onReset();
        // Writes nothing until the store's first-sync step has run.
        historyStore.saveTickets(tickets);
    }

    //  Complete a specific ticket
    public void completeTicket(TicketInternal t) {
        // While the queue is chunking, only the ID is kept, and flushCompletedTickets sends the
        // completion later.
        if (taskQueue.isChunking()) {
            pendingCompletes.addElement(t.getId());
            DiagLog.log(1, "[HistoryManager.completeTicket] Still uploading locations...");
        } else {
            ticketSender.refreshTicket(t);
            DiagLog.log(1, "[HistoryManager.completeTicket] \"completed\" event was queued up");
        }
    }

    public void flushCompletedTickets() {
        int pending_i = 0, pending_j = pendingCompletes.size();
        while (pending_i < pending_j) {
            // IDs that no longer resolve, or whose ticket is already completed, are skipped; the
            // whole list is cleared afterwards.
            TicketInternal compared = (TicketInternal) findTicket(pendingCompletes.elementAt(pending_i++));
            if (null != compared && !compared.isCompleted()) {
                ticketSender.refreshTicket(compared);
            }
        }
        pendingCompletes.removeAllElements();
    }

    private void indexTicket(TicketInternal t) {
        String id = t.getId();
        // Null IDs are skipped because Hashtable rejects null keys.
        if (null != id) {
            ticketsById.put(id, t);
        }
    }

    private void unindexTicket(TicketInternal t) {
        String id = t.getId();
        if (null != id) {
            ticketsById.remove(id);
        }
    }

    private Ticket findTicket(String id) {
        return ticketsById.get(id);
    }

    private void indexInvites(TicketInternal t) {
        GArray invites = t.getInvites();
        for (int i = 0, j = invites.length(); i < j; ++i) {
            indexInvite(t, (Invite2) invites.at(i));
        }
    }

    private void indexInvite(Ticket t, Invite2 invite) {
        String code = invite.getSubtitle();
        // Invites without a subtitle are not indexed.
        if (null != code) {
            ticketsByInvite.put(code, t);
        }
    }

    private void unindexInvites(TicketInternal t) {
        GArray invites = t.getInvites();
        for (int i = 0, j = invites.length(); i < j; ++i) {
            unindexInvite((Invite2) invites.at(i));
        }
    }

    private void unindexInvite(Invite2 invite) {
        String code = invite.getSubtitle();
        if (null != code) {
            // Removes the code whichever ticket it currently maps to.
            ticketsByInvite.remove(code);
        }
    }

    private Ticket findTicketByInvite(String code) {
        return ticketsByInvite.get(code);
    }

    public void onReset() {
        if (dirty) return;
        // Before the first sync, dirty stays false, so nothing is sorted or dispatched.
        dirty = synced;
        if (dirty && null != context) {
            sortTickets();
            // Dispatched after each sort, with no ticket attached.
            context.dispatchEvent(context, 1, 1048576, null);
        }
    }

    public void onTicketUpdated(Ticket t, Invite2 changed) {
        // Keeps ticketsByInvite in step when a listed ticket's invite changes.
        indexInvite(t, changed);
    }

    public void onTicketRemoved(Ticket t, Invite2 changed) {
        unindexInvite(changed);
    }

    private void sortTickets() {
        if (!dirty) return;
        dirty = false;

        tickets.sort(comparator);
        // The expire time is recomputed from the new first element.
        updateExpireTime();
    }

    public void resetExpireTime() {
        saveExpireTime(0);
    }

    private void updateExpireTime() {
        // An empty list stores 0.
        saveExpireTime((tickets.size() > 0) ? tickets.elementAt(0).getExpireTime() : 0);
    }

    private void saveExpireTime(long expire) {
        latestExpireTime = expire;
        prefs.putLong(Helpers.staticString("latest_expire_time_v2"), latestExpireTime);
    }

    private void registerListeners() {
        // Creates a fresh handler on each start; unregisterListeners removes it from the same two
        // sources.
        listener = new TicketEventHandler(context);
        context.getLocationManager().addListener(listener);
        context.getConfig().addListener(listener);
    }

    private void unregisterListeners() {
        context.getConfig().removeListener(listener);
        context.getLocationManager().removeListener(listener);
        listener = null;
    }
}
