package com.briroto.android.net;

import com.briroto.android.api.Notifier;
import com.briroto.android.api.Session;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.json.JsonUtils;

import java.util.Enumeration;

/**
 * Queues diagnostic events per ticket id in _pending and persists them; while a batch is in
 * flight, its snapshot stays in _requestStore until the batch finishes.
 */
class DiagnosticsManager implements DestinationListener, ContactSink, Notifier
{
    public DiagnosticsManager()
    {
    }

    public void start(Session session)
    {
        _session = (AppContext)session;

        // Open our own store for diagnostics
        _store.openStore(_session.getContext(), _session.getPrefix(), null, Helpers.toNative("diag_v2"));

        // Listen to session events
        _session.addListener(Helpers.identify(this));

        // Listen for changes to figure out when new tickets are added
        _session.getLockable().addListener(Helpers.identify(this));

        // Pickup any cached entries on tickets
        _pending = loadStore();
    }

    public void stop()
    {
        // Turn off listeners
        _session.getLockable().removeListener(Helpers.identify(this));
        _session.removeListener(Helpers.identify(this));

        // Reset state
        _pending = null;

        // Stop the store
        _store.stop();

        // Release session reference
        _session = null;
    }

    public void logMessage(String message)
    {
        if (Helpers.isEmpty(message)) {
            return;
        }

        // Node type 2 is an object
        GValue msg = new DataNode(2);
        logTicketValue(null, message, msg);
    }

    public void logPair(String category, String key, String value)
    {
        if (Helpers.isEmpty(key) || Helpers.isEmpty(value)) {
            return;
        }

        GValue msg = new DataNode(2);
        msg.put(key, value);

        logTicketValue(null, category, msg);
    }

    public void logValue(String category, GValue value)
    {
        logTicketValue(null, category, value);
    }

    public void logTicketPair(Ticket ticket, String category, String key, String value)
    {
        if (Helpers.isEmpty(key) || Helpers.isEmpty(value)) {
            return;
        }

        GValue msg = new DataNode(2);
        msg.put(key, value);

        logTicketValue(ticket, category, msg);
    }

    public void logTicketValue(Ticket ticket, String category, GValue value)
    {
        // Make sure there is a category and the value is some sort of object
        if (Helpers.isEmpty(category) || (null == value) || (2 != value.getType())) {
            return;
        }

        // If there is no session no-op
        if (null == _session) {
            return;
        }

        // Add category to the object to differentiate events
        value.put(Helpers.toNative("e"), category);

        // Log to requested ticket or all active tickets
        if (null != ticket) {
            storeDiagnostics(ticket, value);
        } else {
            // Iterate tickets
            GArray tickets = _session.getPlaceStore().getTickets();
            for (int i = 0, len = tickets.length(); i < len; ++i) {
                Ticket iticket = (Ticket)tickets.at(i);
                if (iticket.isActive()) {
                    storeDiagnostics(iticket, value);
                }
            }
        }
    }

    private void storeDiagnostics(Ticket ticket, GValue value)
    {
        // Don't store until we're synced
        if (!_session.getPlaceStore().isSynced()) {
            return;
        }

        // Extract ticket id
        String ticketId = ticket.getId();
        if (Helpers.isEmpty(ticketId)) {
            return;
        }

        // Confirm the ticket is trackable before logging to it
        if (!ticket.isOn()) {
            return;
        }

        // Create array to contain events for this ticket when necessary
        GValue items = _pending.getObject(ticketId);
        if (null == items) {
            // Node type 1 is an array
            items = new DataNode(1);
            _pending.putValue(ticketId, items);
        }

        // Wrap event in outer object
        long timestamp = Math.min(_session.getTime(), ticket.getExpireTime());
        GValue item = createEntry(timestamp, 42L, Helpers.toNative("diag"), value);

        // Add to the ticket in the store
        items.addObject(item);

        // Save store
        save();
    }

    public GValue createEntry(long time, long pid, String name, GValue value)
    {
        GValue item = new DataNode(2);
        item.put(Helpers.toNative("t"), time);
        item.put(Helpers.toNative("pid"), pid);
        item.put(Helpers.toNative("n"), name);
        item.putValue(Helpers.toNative("v"), value);
        return item;
    }

    /**
     * Sends at most one batch at a time, and only when the session, ticket store, listenable and
     * location source are all ready.
     */
    private void flushDiagnostics()
    {
        // Verify the session is in state 3
        if (_session.getTicketStatus().getState() != 3) {
            // Diagnostics cannot be flushed in current state
            return;
        }

        // Don't create a new batch until the ticket store is synced
        if (!_session.getPlaceStore().isSynced()) {
            // Store is not synced yet, so can't transmit diagnostics
            return;
        }

        // Don't create a new batch while the listenable is busy
        if (_session.getLockable().isFailing()) {
            return;
        }

        // Location source must be ready
        if (!_session.getLocationSource().isActive()) {
            return;
        }

        // First request snapshot must be null
        if (null != _requestStore) {
            // Cannot flush until first batch is completed
            return;
        }

        // Check for pending diagnostics
        if (0 == _pending.size()) {
            // Nothing to upload and nothing to save
            return;
        }

        // Create snapshot inside the request store
        _requestStore = new DataNode(2);

        // Create request list for batch
        GVector list = new GVector(_pending.size());

        // Iterate over all cached events and attach to requests
        long now = _session.getTime();
        long grace = _session.getTicketSession().getExpiryPeriod();

        // Tickets whose events were clipped get a truncation marker once the loop is done
        GVector clipped = new GVector();

        // Iterate pending items
        Enumeration<String> tickets = _pending.getKeys();
        while (tickets.hasMoreElements()) {
            // Access the ticket
            String ticketId = tickets.nextElement();
            Ticket ticket = _session.getPlaceStore().getTicketById(ticketId);

            // Only try to flush onto trackable tickets
            if ((null == ticket) || !ticket.isOn()) {
                continue;
            }

            // Discard expired tickets entirely
            if (now > (ticket.getExpireTime() + grace)) {
                continue;
            }

            // Access the array of events per ticket
            GValue entryItems = _pending.getObject(ticketId);

            // Attach to request and and snapshot
            int size = entryItems.size();
            // Keeps the first 256 events per ticket; the truncation marker is logged after the
            // loop, so it lands in the new _pending for the next batch.
            if (size > 256) {
                clipped.addElement(ticket);
            }
            while (size > 256) {
                // Remove the last event
                entryItems.remove(size - 1);
                --size;
            }
            list.addElement(new AppendDiagnosticsRequest(_session, ticketId, entryItems));
            _requestStore.putValue(ticketId, entryItems);
        }

        // Reset number of built up diagnostics on ticket
        _pending = new DataNode(2);
        for (int i = 0; i < clipped.size(); ++i) {
            logTicketPair((Ticket)clipped.elementAt(i), Helpers.toNative("diagnostics"), Helpers.toNative("state"), Helpers.toNative("truncated"));
        }

        // If the list has items queue up the request
        if (list.size() > 0) {
            // Create batch request
            BatchRequest br = new BatchRequest(_session, Helpers.identify(this), list);

            // Schedule task
            _session.getTaskQueue().addTask(new DiagnosticsRequestTask(_session, br));
        } else {
            // No request was built, so clear the snapshot to let a later flush run.
            _requestStore = null;
        }
    }

    private GValue loadStore()
    {
        // Extract all the data from our store
        GValue loadedStore = _store.getValue();
        if (null == loadedStore) {
            loadedStore = new DataNode(2);
        }

        // Log the current store state
        logStore(loadedStore);

        return loadedStore;
    }

    /**
     * Snapshot events come before pending ones per ticket, keeping older events first. The
     * snapshot's arrays are copied, so the request that sends them keeps them as they were.
     */
    private GValue mergeStores()
    {
        // We'll combine the request store and pending store, unless there is no
        // request store and then we'll just use pending store directly
        if (null == _requestStore) {
            return _pending;
        }

        // In order to combine request store with pending store both extremes
        // need to be merged into a new store. We'll combine request store first
        // since events in the request are older than events in the pending store.
        GValue combined = new DataNode(2);

        // Accept all entries in the request store
        Enumeration<String> snapshotKeys = _requestStore.getKeys();
        while (snapshotKeys.hasMoreElements()) {
            String key = snapshotKeys.nextElement();
            combined.putValue(key, _requestStore.getObject(key).copy());
        }

        // Merge with the pending store
        Enumeration<String> pendingKeys = _pending.getKeys();
        while (pendingKeys.hasMoreElements()) {
            String key = pendingKeys.nextElement();
            GValue first = combined.getObject(key);
            GValue second = _pending.getObject(key);

            // Handle non-overlapping entry by directly adding entry
            if (null == first) {
                combined.putValue(key, second);
                continue;
            }

            // Combine items from second into first
            int length = second.size();
            for (int i = 0; i < length; ++i) {
                first.addObject(second.getObjectAt(i));
            }
        }

        // Return combined store
        return combined;
    }

    private void save()
    {
        // Save all the data for our store
        GValue combined = mergeStores();
        if (null == combined) {
            return;
        }

        // Log the state of the store
        logStore(combined);

        // Update the store
        _store.save(combined);
    }

    private void logStore(GValue store)
    {
        // Dump the store as JSON at debug level
        if (DiagLog.getLevel() <= DiagLog.DEBUG) {
            DiagLog.log(DiagLog.DEBUG, JsonUtils.toJsonString(store));
        }
    }

    /**
     * After success only the remaining pending events are saved, so the sent events are dropped
     * from disk.
     */
    public void onBatchSuccess(BatchRequest request)
    {
        // Forget the request store
        _requestStore = null;

        // Update the store with the remainder
        save();
    }

    /**
     * On failure the saved store, which still holds the merged snapshot and pending events,
     * becomes pending again so nothing is lost.
     */
    public void onBatchFailure(BatchRequest request)
    {
        // Reload pending entries from the store
        _pending = loadStore();
        _requestStore = null;
    }

    public void onTokenExpired(String query)
    {
        _pending = loadStore();
        _requestStore = null;
    }

    @Override
    public void dispatchEvent(Session session, int group, int changes, Object tag)
    {
        if (1 == group) {
            // Bit meanings are taken as they stand from the session: 8 flushes, 0x80 marks
            // platform start, 0x20000/0x40000 add or remove ticket listeners.
            if (0 != (changes & 8)) {
                // Check for pending diagnostics
                flushDiagnostics();
            } else if (0 != (changes & 0x80)) {
                // Log platform start
                logPair(Helpers.toNative("platform"), Helpers.toNative("state"), Helpers.toNative("started"));
                _session.getTicketStore().removeListener(Helpers.identify(this));
            } else if (0 != (changes & 0x20000)) {
                Ticket ticket = (Ticket)tag;
                ticket.addListener(Helpers.identify(this));
            } else if (0 != (changes & 0x40000)) {
                Ticket ticket = (Ticket)tag;
                ticket.removeListener(Helpers.identify(this));
            }
        } else if (4 == group) {
            // Change bits 1 and 2 both log the battery state to the ticket; only bit 2 logs an
            // expired state.
            if (0 != (changes & 3)) {
                Ticket ticket = (Ticket)tag;

                // Log the battery state to the ticket
                LocationSource location = _session.getLocationSource();
                location.reportState(ticket);

                // Log expired state to the ticket
                if (0 != (changes & 2)) {
                    logTicketPair(ticket, Helpers.toNative("ticket"), Helpers.toNative("state"), Helpers.toNative("expired"));
                }
            }
        } else if (5 == group) {
            if (0 != (changes & 2) || 0 != (changes & 0x20)) {
                flushDiagnostics();
            }
        }
    }

    private AppContext      _session;
    private StorageUnit     _store = new StorageUnit();
    private GValue          _pending;
    private GValue          _requestStore;
}
