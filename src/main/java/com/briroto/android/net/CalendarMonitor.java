package com.briroto.android.net;

import com.briroto.android.api.Listenable;
import com.briroto.android.api.Notifier;
import com.briroto.android.api.Session;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.Clock;
import com.briroto.android.hal.DataProvider;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.SensorSource;

import java.util.Enumeration;

/**
 * Supplies calendar events to arrival tracking. The list is reloaded when it is stale or on
 * demand.
 */
class CalendarMonitor implements ArrivalTracker, SensorSource {
    public CalendarMonitor() {
    }

    //
    //
    //  ModuleMonitor
    //
    //

    /**
     * @inheritDoc ModuleMonitor
     */
    public void start(Session session) {
        _session = (AppContext)session;
        _source = HalFactory.createDataProvider(_session.getContext().getContext());
        _source.start(this.asCalendarListener(), _session.getHandler());
    }

    /**
     * @inheritDoc ModuleMonitor
     */
    public void stop() {
        _source.stop();
        _source = null;
        _session = null;
    }

    /**
     * @inheritDoc ModuleMonitor
     */
    public void setActive(boolean flag) {
        // Going inactive resets the refresh time, so the next getEvents call reloads from the
        // source.
        if (!flag) {
            _lastRefresh = 0L;
        }
    }

    /**
     * @inheritDoc ModuleMonitor
     */
    public void refresh() {
        if (null != _session) {
            _source.refresh();
        }
    }

    //
    //  ArrivalTracker
    //

    /**
     * @inheritDoc ArrivalTracker
     */
    public GArray<ArrivalInfo> getArrivals() {
        // Reloads when the last load is more than 10 minutes old (600000 ms). The refresh is
        // asynchronous, so this call still returns the current list.
        if (null != _session && (Clock.getTime() - _lastRefresh) > 600000L) {
            _source.refresh();
        }

        return _events;
    }

    /**
     * @inheritDoc ArrivalTracker
     */
    public long getLastTime() {
        // 57600000 ms is 16 hours.
        return 57600000L;
    }

    /**
     * @inheritDoc ArrivalTracker
     */
    public long getInterval() {
        // 3600000 ms is one hour.
        return 3600000L;
    }

    //
    //  SensorSource
    //

    /**
     * @inheritDoc SensorSource
     */
    public void setListener(DataProvider provider) {
        // Results that arrive after stop, or before the session starts, are dropped.
        if (null == _session || !_session.isStarted()) {
            return;
        }

        // The list is replaced whole rather than merged. Listeners are notified with this monitor
        // as the context.
        _events = provider.getResults();
        _lastRefresh = Clock.getTime();
        dispatchEvent(_session, 65540, 1, this.asSelf());
    }

    //
    //
    //  Listener methods
    //
    //

    /**
     * @inheritDoc Listenable
     */
    public boolean addListener(Notifier listener) {
        return _listeners.addListener(listener);
    }

    public void copyValuesFrom(Listenable listener) {
        _listeners.copyValuesFrom(listener);
    }

    /**
     * @inheritDoc Listenable
     */
    public boolean removeListener(Notifier listener) {
        return _listeners.removeListener(listener);
    }

    /**
     * @inheritDoc Listenable
     */
    public GArray<Notifier> getListeners() {
        return _listeners.getListeners();
    }

    /**
     * @inheritDoc Listenable
     */
    public void dispatchEvent(Session session, int eventType, int eventCode, Object context) {
        _listeners.dispatchEvent(this.asSelf(), session, eventType, eventCode, context);
    }

    /**
     * @inheritDoc Extensible
     */
    public boolean hasValue(long key) {
        return _listeners.hasValue(key);
    }

    /**
     * @inheritDoc Extensible
     */
    public void setValue(long key, Object value) {
        _listeners.setValue(key, value);
    }

    /**
     * @inheritDoc Extensible
     */
    public Object getValue(long key) {
        return _listeners.getValue(key);
    }

    /**
     * @inheritDoc Extensible
     */
    public void removeValue(long key) {
        _listeners.removeValue(key);
    }

    /**
     * @inheritDoc Extensible
     */
    public Enumeration<Long> getKeys() {
        return _listeners.getKeys();
    }

    //
    //
    // Internal
    //
    //

    private ArrivalTracker asSelf() {
        return Helpers.asInterface(this);
    }

    private SensorSource asCalendarListener() {
        return Helpers.asInterface(this);
    }

    //
    //
    // Implementation
    //
    //

    private AppContext _session;
    private DataProvider _source;
    private long _lastRefresh = 0L;
    private GVector<ArrivalInfo> _events = new GVector<ArrivalInfo>();
    private CommonSink _listeners = new CommonSink(Helpers.str("Calendar"));
}
