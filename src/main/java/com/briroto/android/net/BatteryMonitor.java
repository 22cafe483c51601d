package com.briroto.android.net;

import com.briroto.android.api.Listenable;
import com.briroto.android.api.Notifier;
import com.briroto.android.api.Session;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.PowerStateListener;
import com.briroto.android.hal.Service2;

import java.util.Enumeration;

/**
 * Tracks the battery level and switches between normal and low mode, reporting state changes on
 * the session's status channel.
 */
class BatteryMonitor implements LocationSource, PowerStateListener {
    public BatteryMonitor() {
        enabled = true;
    }

    /**
     * Sets the low and high thresholds to use for battery detection. [0,100]
     *
     * @param low  Level at or below which the battery is treated as low.
     * @param high Level at or above which the battery is treated as normal again.
     * @return True if the thresholds were accepted.
     */
    public boolean setThresholds(int low, int high) {
        // Both values must be in 0..100 with low <= high. For example, (20, 10) is rejected.
        if (low < 0 || low > 100 ||
            high < 0 || high > 100 ||
            low > high) {
            return false;
        }

        minLevel = low;
        maxLevel = high;

        // The new thresholds are applied at once to the current battery reading.
        if (null != _batteryManager) {
            onStateChanged(_batteryManager.getLevel(), _batteryManager.isCharging(), _batteryManager.isPresent());
        }

        return true;
    }

    public boolean isNormal() {
        return _isNormal;
    }

    public boolean isActive() {
        // The monitor keeps running in normal mode, or after low mode has been voided by the
        // timeout.
        return _isNormal || _voided;
    }

    public boolean isExpired() {
        return _voided;
    }

    public void onTimeout() {
        // Acts only while started, in low mode and not already voided. This makes a repeated
        // timeout a no-op.
        if (!(null != _session && !_isNormal && !_voided)) {
            return;
        }

        _voided = true;

        if (_session.isPaused()) {
            _session.getTicketStatus().scheduleFlush();
        }

        dispatchEvent(_session, 6, 1, null);
        reportState(null);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        // Nothing changes before start. enabled keeps its old value, so calling this early has no
        // effect.
        if (null == _session) {
            return;
        }

        if (enabled == this.enabled) {
            return;
        }

        this.enabled = enabled;
        update();
    }

    public void update() {
        boolean canRun = canRun();

        if (canRun) {
            if (enabled)
                _batteryManager.enableMonitoring();
            else
                _batteryManager.disableMonitoring();
            startWatchdog();
        }

        if (!canRun) {
            _batteryManager.disableMonitoring();
            stopWatchdog();
        }
    }

    private boolean canRun() {
        TicketStatus cfg = _session.getTicketStatus();

        // Runs only while active and sharing, or while the post queue has something pending.
        return (isActive() && (_session.isSharing() || cfg.hasPending()));
    }

    public void onStateChanged(int level, boolean isCharging, boolean isPresent) {
        // A negative level means no reading, so it is ignored.
        if (null == _session || level < 0)
            return;

        boolean isInLow = (level <= minLevel);
        boolean isInHigh = (level >= maxLevel);

        boolean oldState = _isNormal;

        boolean newState = oldState;

        // Charging, a missing battery, a level at or above max, or a minLevel of 0 all force
        // normal mode. With minLevel 0, low mode is disabled.
        if (isInHigh || isCharging || !isPresent || (0 == minLevel)) {
            newState = true;
        }

        if (isInLow && !isCharging && isPresent && (minLevel > 0)) {
            newState = false;
        }

        if (newState != _isNormal) {
            _isNormal = newState;

            if (_isNormal) {
                _voided = false;
                _session.getTicketStatus().scheduleFlush();
            }

            _session.resume();

            DiagLog.log(3, "[BatteryManager.updateStatus] Changed");

            dispatchEvent(_session, 6, 1, null);
            reportState(null);
        } else if (_lastLevel == -1 || Math.abs(level - _lastLevel) >= 2) {
            _lastLevel = level;
            reportState(null);
        }

        // A change in charging state resumes the session even when the mode stays the same.
        if (this._isCharging != isCharging) {
            _session.resume();
        }

        this._isCharging = isCharging;
    }

    public void onUpdate() {
        if (_session == null) return;

        GValue data = new DataNode(2);

        data.put(Helpers.str("state"), Helpers.str("low"));
        data.put(Helpers.str("platform"), Helpers.str(_session.isActive() ? "active" : "inactive"));

        _session.getDiagnostics().logValue(Helpers.str("memory"), data);
    }

    public void start(AppContext session) {
        _session = session;
        _batteryManager = HalFactory.createBatteryMonitor(_session.getContext().getContext());
        _batteryManager.setListener(Helpers.asInterface(this));
        _batteryManager.start();
        onStateChanged(_batteryManager.getLevel(), _batteryManager.isCharging(), _batteryManager.isPresent());
    }

    public void stop() {
        stopWatchdog();
        _listeners.clearListeners();
        _batteryManager.stop();
        _batteryManager.setListener(null);
        _batteryManager = null;
        _session = null;
    }

    public void refresh() {
        if (null != this._batteryManager)
            onStateChanged(_batteryManager.getLevel(), _batteryManager.isCharging(), _batteryManager.isPresent());
    }

    public com.briroto.android.hal.BatteryMonitor getReceiver() {
        return _batteryManager;
    }

    public PowerStateListener asListener() {
        return Helpers.asInterface(this);
    }

    // Packs activity, battery mode, charging flag and level into one state value.
    public void reportState(Ticket ticket) {
        // The low bits hold active (bit 0), then mode in bits 1-2 (0 normal, 1 voided, 2 low),
        // then charging in bit 3, then the level from bit 4. For example, active, low, not
        // charging at 40% gives 1|4|0|640 = 645.
        int state =
                ((_session.isActive() ? 1 : 0) << 0) |
                        ((_isNormal ? 0 : _voided ? 1 : 2) << 1) |
                        ((_batteryManager.isCharging() ? 1 : 0) << 3) |
                        (_batteryManager.getLevel() << 4);

        GValue data = new DataNode(2);
        data.put(Helpers.str("state"), state);

        _session.getDiagnostics().logTicketValue(ticket, Helpers.str("battery"), data);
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
        _listeners.dispatchEvent(Helpers.asInterface(this), session, eventType, eventCode, context);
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

    private void startWatchdog() {
        if (null == _watchdogTimer) {
            DiagLog.log(1, "[BatteryManager.startWatchdogTimer]");
            // The watchdog repeats every 30 seconds on the session scheduler. Creating it only
            // when none exists keeps start from adding a second timer.
            _watchdogTimer = HalFactory.createTimer(new WatchdogTask(_session), 30000L, _session.getHandler());
            _watchdogTimer.start();
        }
    }

    private void stopWatchdog() {
        if (null != _watchdogTimer) {
            DiagLog.log(1, "[BatteryManager.stopWatchdogTimer]");
            _watchdogTimer.stop();
            _watchdogTimer = null;
        }
    }

    private int minLevel = 0;
    private int maxLevel = 100;

    private int _lastLevel = -1;
    private CommonSink _listeners = new CommonSink(Helpers.str("BatteryManager"));
    private AppContext _session;
    private com.briroto.android.hal.BatteryMonitor _batteryManager;
    private boolean _isNormal = true;
    private boolean _voided = false;
    private boolean enabled;
    private Service2 _watchdogTimer;
    private boolean _isCharging = false;
}
