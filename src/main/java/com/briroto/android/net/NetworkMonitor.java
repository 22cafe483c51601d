package com.briroto.android.net;

import com.briroto.android.api.Listenable;
import com.briroto.android.api.Notifier;
import com.briroto.android.api.Session;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * Tracks connectivity and counts consecutive failed checks, dispatching an event only on the
 * transition into and out of the failing state.
 */
class NetworkMonitor
        implements ProfileListener {
    //  private members.
    private boolean _connected;
    private int _failureCount;
    private CommonSink _dispatcher;
    private AppContext _session;

    //  construction.
    public NetworkMonitor() {
        _connected = false;
        _failureCount = 0;
        _dispatcher = new CommonSink(Helpers.text("NetworkManager"));
    }

    //  public methods.
    public boolean isConnected() {
        return _connected;
    }

    /**
     * Failing means more than three consecutive failures, so the fourth failure is the first
     * failing one.
     */
    public boolean isFailing() {
        return (3 < _failureCount);
    }

    //  interface methods.
    public void start(AppContext session) {
        //  save reference.
        _session = session;

        //  reset to defaults.
        _connected = false;
        // Restarting clears any earlier failure streak, so no recovery event is sent for failures
        // seen before this start.
        _failureCount = 0;
    }

    public void stop() {
        //  clear listener list.
        _dispatcher.clearListeners();

        //  clear reference.
        _session = null;
    }

    /**
     * Only records the flag; it neither dispatches nor touches the failure count.
     */
    public void setConnected(boolean connected) {
        //  no event when connected is initially set.
        _connected = connected;
    }

    /**
     * Ignored until started, because events and log records need the session.
     */
    public void updateConnectivity(boolean connected) {
        //  make sure we are started.
        if (_session == null)
            return;

        //  check on connected state.
        if (!connected) {
            //  bump up the failure count.
            _failureCount++;

            //  check if we just dropped into a failure state.
            if (4 == _failureCount) {
                //  dispatch event.
                dispatchEvent(_session, 5, 1, null);
                _session.getDiagnostics().logPair(Helpers.text("network"), Helpers.text("state"), Helpers.text("failing"));
            }
        }
        else {
            //  check if we were failing.
            boolean wasFailing = (3 < _failureCount);

            //  reset our failure count.
            _failureCount = 0;

            //  check if we just switched from a failing state.
            if (wasFailing) {
                //  dispatch event.
                dispatchEvent(_session, 5, 2, null);
                _session.getDiagnostics().logPair(Helpers.text("network"), Helpers.text("state"), Helpers.text("recovered"));
            }
        }
    }

    public boolean addListener(Notifier listener) {
        return _dispatcher.addListener(listener);
    }

    public boolean removeListener(Notifier listener) {
        return _dispatcher.removeListener(listener);
    }

    public GArray<Notifier> getListeners() {
        return _dispatcher.getListeners();
    }

    /**
     * The dispatcher receives this monitor as the event source.
     */
    public void dispatchEvent(Session session, int eventType, int arg, Object extra) {
        _dispatcher.dispatchEvent(Helpers.wrap(this), session, eventType, arg, extra);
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
