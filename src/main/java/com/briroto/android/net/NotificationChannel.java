package com.briroto.android.net;

import com.briroto.android.api.Listenable;
import com.briroto.android.api.Notifier;
import com.briroto.android.api.Session;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.KeyValueStore;
import com.briroto.android.hal.PlatformContext;
import com.briroto.android.json.JsonUtils;

import java.util.Enumeration;

/**
 * Turns push payloads into events and persists refresh flags that cannot be applied yet, so they
 * survive until the next start or activation.
 */
class NotificationChannel
        implements ArrivalTracker2 {
    //  private members.
    private AppContext _session;
    private KeyValueStore _prefs;
    private CommonSink _dispatcher;
    private String _flagsKey;

    public NotificationChannel(PlatformContext platformContext, String preferencesName) {
        //  create preferences.
        _prefs = HalFactory.openKeyValueStore(platformContext.getContext(), preferencesName);
        _dispatcher = new CommonSink(Helpers.text("Notifications"));
        // Preference key under which pending refresh flags are stored as a bit mask.
        _flagsKey = Helpers.text("sync_flags_v2");
    }

    public void start(AppContext session) {
        //  save reference.
        _session = session;

        //  check for sync flags.
        int syncFlags = takeSyncFlags();
        applySyncFlags(syncFlags);
    }

    public void stop() {
        _session = null;
    }

    /**
     * Becoming inactive does nothing; only activation applies the queued flags.
     */
    public void setActive(boolean active) {
        if (active) {
            //  check for sync flags.
            int syncFlags = takeSyncFlags();
            applySyncFlags(syncFlags);
        }
    }

    public void handleNotification(String payload) {
        //  assume a null sender.
        handleNotification(payload, null);
    }

    /**
     * Empty, unparseable or untyped payloads are dropped without an event.
     */
    public void handleNotification(String payload, String sender) {
        //  check for empty string.
        if (Helpers.isEmpty(payload)) {
            return;
        }

        //  try to parse the data.
        GValue gv = JsonUtils.fromJsonString(payload);
        if (null == gv) {
            //  got a bad payload.
            return;
        }

        //  get the notification type.
        String type = gv.getString(Helpers.text("type"));
        if (Helpers.isEmpty(type)) {
            //  got a payload with no type.
            return;
        }

        //  assume error.
        int eventType = 0;
        Object data = null;

        //  check the type of notification.
        if (type.equals("n_invite")) {
            //  process the ticket invite.
            data = handleInvite(gv, payload, sender);
            //  check if we succeeded.
            if (null != data) {
                //  set the source event.
                eventType = 1;
            }
        }
        else if (type.equals("n_group")) {
            //  group notifications are ignored.
        }
        else if (type.equals("n_viewer")) {
            //  activate the viewer.
            openViewer();
            //  set event type.
            eventType = 4;
        }
        else if (type.equals("n_data_value")) {
            //  process new data for a group request.
            data = handleDataValue(gv);
            //  check if we succeeded.
            if (null != data) {
                //  set the source event.
                eventType = 8;
            }
        }
        else if (type.equals("n_refresh")) {
            //  process the refresh flags.
            data = handleRefresh(gv);
            //  check if we succeeded.
            if (null != data) {
                //  set event type.
                eventType = 16;
            }
        }
        else if (type.equals("n_echo")) {
            //  process the echo command.
            data = handleEcho(gv);
            //  check if we succeeded.
            if (null != data) {
                //  set event type.
                eventType = 32;
            }
        }

        //  check if we were successful.
        if (0 != eventType) {
            //  dispatch the correct event.
            dispatchEvent(_session, 65542, eventType, data);
        }
    }

    //  private methods.
    private String handleInvite(GValue gv, String payload, String sender) {
        //  get invite code.
        String code = gv.getString(Helpers.text("code"));
        if (Helpers.isEmpty(code)) {
            return null;
        }

        if (null != _session) {
            //  create the ticket target.
            TicketEntry entry = new ShareTarget(6, null, null, null);
            entry.setText(payload);
            entry.setAddress(sender);

            //  request the ticket.
            _session.decodeInvite(code, 1, entry);
        }

        return code;
    }

    private void openViewer() {
        //  check if we are paused.
        if ((null != _session) && (_session.isPaused())) {
            //  check if we need to sync.
            if (!_session.isActive()) {
                _session.getHistoryManager().refresh();
            }

            //  we want to submit any queued requests.
            _session.getTicketStatus().doPost();
        }
    }

    /**
     * Without a session, a standalone group carrying only the id is built, and no session event is
     * dispatched.
     */
    private ServiceAccess handleDataValue(GValue gv) {
        //  get request data from the payload.
        String id = gv.getString(Helpers.text("id"));
        GValue val = gv.getObject(Helpers.text("data"));

        //  check if necessary data is missing.
        if (Helpers.isEmpty(id) || (null == val)) {
            return null;
        }

        //  parse the request data.
        long timestamp = val.getLong(Helpers.text("t"));
        long pid = val.getLong(Helpers.text("pid"));
        String key = val.getString(Helpers.text("n"));
        GValue data = val.getObject(Helpers.text("v"));

        //  check if necessary data is missing.
        if ((0 == timestamp) || (null == key) || (null == data)) {
            return null;
        }

        //  create the item.
        UserRequest result;
        TicketItem item = new TicketItem(timestamp, pid, key, data);

        //  check if we have a group.
        if (null != _session) {
            //  create the group.
            ContactStore store = _session.getContactStore();
            ShareGroup group = store.createGroup(id, true);
            if (null == group) {
                //  failed to create the group.
                return null;
            }

            //  create the result.
            result = new UserRequest(group, item);

            //  notify listeners of the received data.
            _session.dispatchEvent(_session, 65538, 4096, result);
        } else {
            //  create a fake group.
            ShareGroup group = new PersonImpl();
            group.setGroupId(id);

            //  create the result.
            result = new UserRequest(group, item);
        }

        return result;
    }

    /**
     * Example: "user,history" gives 0x01 | 0x02 = 3. Unknown tokens are ignored, and if no token
     * is known, no sync runs and no event fires.
     */
    private Long handleRefresh(GValue gv) {
        //  parse flags.
        String strFlags = gv.getString(Helpers.text("flags"));
        if (Helpers.isEmpty(strFlags)) {
            return null;
        }

        //  convert them into bit flags.
        int flags = 0;
        GVector parsed = Helpers.split(strFlags, ",");
        int count = parsed.size();
        for (int i = 0; i < count; i++) {
            String token = (String) parsed.elementAt(i);
            if (token.equals("user")) {
                flags |= 0x01;
            } else if (token.equals("history")) {
                flags |= 0x02;
            } else if (token.equals("linked_accounts")) {
                flags |= 0x04;
            }
        }

        //  check if there are any flags.
        if (0 == flags) {
            return null;
        }

        //  request a sync.
        requestSync(flags);
        return (long) flags;
    }

    private String handleEcho(GValue gv) {
        //  get the echo string.
        String data = gv.getString(Helpers.text("data"));
        if (Helpers.isEmpty(data)) {
            return null;
        }

        //  send it on for processing.
        if ((null != _session) && (_session.isStarted())) {
            if (_session.getTicketStatus().isEnabled()) {
                EchoRequest req = new EchoRequest(_session, data);
                _session.getTicketStatus().enqueue(req, true);
            }
        }

        return data;
    }

    /**
     * Flags apply at once only while the session is started and is either active or has a pending
     * check. Storing overwrites the earlier value rather than merging with it.
     */
    public void requestSync(int syncFlags) {
        if ((null == _session) || (!_session.isStarted())) {
            //  queue for later.
            storeSyncFlags(syncFlags);
        } else if (_session.isActive() || _session.getHistoryManager().setSyncedFlag(false)) {
            //  we are already active or have a pending check in
            //  so, start processing now.
            applySyncFlags(syncFlags);
        } else {
            //  queue for later.
            storeSyncFlags(syncFlags);
        }
    }

    /**
     * Clears only the given bits, so other pending flags stay queued.
     */
    public void clearSyncFlags(int syncFlags) {
        //  read and clear the given sync flags.
        int flags = (int) _prefs.getLong(_flagsKey, 0);
        flags &= ~syncFlags;
        _prefs.putLong(_flagsKey, flags);
    }

    private int takeSyncFlags() {
        //  read and clear the sync flags.
        int syncFlags = (int) _prefs.getLong(_flagsKey, 0);
        _prefs.putLong(_flagsKey, 0L);
        return syncFlags;
    }

    private void storeSyncFlags(int syncFlags) {
        //  store the sync flags.
        _prefs.putLong(_flagsKey, (long) syncFlags);
    }

    /**
     * The session must be non-null here, since it is used without a check. Bit 0x01 refreshes
     * groups, 0x02 syncs the user and 0x04 refreshes linked accounts.
     */
    private void applySyncFlags(int syncFlags) {
        //  check if we need to refresh the group store.
        if (0 != (syncFlags & 0x01)) {
            //  refresh the groups.
            ContactStore store = _session.getContactStore();
            store.closeGroup((ShareGroup) store.getSelf());
        }

        //  check if we need to sync user data.
        if (0 != (syncFlags & 0x02)) {
            //  get the user now.
            _session.getHistoryManager().refresh();
        }

        //  check if we need to refresh the linked accounts.
        if (0 != (syncFlags & 0x04)) {
            _session.getAccountStore().refresh();
        }
    }

    //  observer implementation.
    public boolean addListener(Notifier listener) {
        return _dispatcher.addListener(listener);
    }

    public boolean removeListener(Notifier listener) {
        return _dispatcher.removeListener(listener);
    }

    public GArray<Notifier> getListeners() {
        return _dispatcher.getListeners();
    }

    public void dispatchEvent(Session session, int eventType, int arg, Object extra) {
        _dispatcher.notifyListeners(session, eventType, arg, extra);
    }

    public boolean hasValue(long key) {
        return _dispatcher.hasValue(key);
    }

    public void setValue(long key, Object value) {
        _dispatcher.setValue(key, value);
    }

    public Object getValue(long key) {
        return _dispatcher.getValue(key);
    }

    public void removeValue(long key) {
        _dispatcher.removeValue(key);
    }

    public Enumeration<Long> getKeys() {
        return _dispatcher.getKeys();
    }

    public void copyValuesFrom(Listenable observer) {
        _dispatcher.copyValuesFrom(observer);
    }
}
