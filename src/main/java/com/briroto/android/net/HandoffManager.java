/*
 * Holds a fixed set of location handoff sources keyed by their labels and tracks which one is
 * active. Before start, putProperty merges extra data into a source's last location. setProperty
 * hands flight info to a supported source and makes it active through setHandoff, which stops the
 * old source, starts the new one and dispatches event 12. start and stop fan out to every source
 * and set or clear the session, and all listener and key-value calls delegate to one CommonSink.
 */
package com.briroto.android.net;

import com.briroto.android.api.Capabilities;
import com.briroto.android.api.Listenable;
import com.briroto.android.api.Notifier;
import com.briroto.android.api.Session;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;
import java.util.Hashtable;

class HandoffManager implements StatusChannel
{
    public HandoffManager() {
        listeners = new CommonSink(Helpers.keyOf("Handoff"));
        handoffs = new Hashtable<String, LocationSource2>();
        LocationSource2 gogo = new GogoService();
        // Sources are keyed by getLabel, so two sources reporting the same label would leave only
        // the later one in the table.
        handoffs.put(gogo.getLabel(), gogo);
        LocationSource2 type = new PlatformStrings();
        handoffs.put(type.getLabel(), type);
        LocationSource2 protocol = new ProtocolDefaults();
        handoffs.put(protocol.getLabel(), protocol);
    }

    public Capabilities getCapabilities()
    {
        // Returns null until setHandoff has stored a source.
        return activeHandoff;
    }

    public void putProperty(String label, GValue data)
    {
        // if handoff manager is active, disallow this
        if (null != session)
        {
            return;
        }

        // Blank labels, null data, unknown labels and sources without a last location are all
        // ignored silently.
        if (Helpers.isBlank(label) || (null == data))
        {
            return;
        }

        // locate the handoff source
        LocationSource2 source = handoffs.get(label);
        if (null == source)
        {
            return;
        }

        // get last location for source
        GValue location = source.getLastLocation();
        if (null == location)
        {
            return;
        }

        // copy over data
        Enumeration<String> details = data.getKeys();
        while (details.hasMoreElements())
        {
            String key = details.nextElement();
            GValue value = data.getObject(key);
            // Each entry is stored as value.copy() under the same key in the source's last
            // location.
            location.putValue(key, value.copy());
        }
    }

    public boolean setProperty(String label, GValue data)
    {
        // is currently active handoff unavailable
        if ((null != activeHandoff) && (false == activeHandoff.isSupported()))
        {
            // An active source that has become unsupported blocks every switch made through this
            // method, even a switch to a supported source.
            return false;
        }

        // are the specified handoffs unavailable
        LocationSource2 handoff = handoffs.get(label);
        if ((null == handoff) || (false == handoff.isSupported()))
        {
            return false;
        }

        // Flight info is handed over before setHandoff, so it is in place by the time onStart is
        // called.
        handoff.setFlightInfo(data);
        setHandoff(handoff);

        return true;
    }

    public void start(AppContext session)
    {
        // The session is stored first; while it is non-null, putProperty refuses all changes.
        this.session = session;

        Enumeration<String> keys = handoffs.keys();
        while (keys.hasMoreElements())
        {
            LocationSource2 handoff = handoffs.get(keys.nextElement());
            handoff.start(this.session);
        }
    }

    /**
     * After stop the session is null again, so putProperty accepts data until the next start.
     */
    public void stop()
    {
        Enumeration<String> keys = handoffs.keys();
        while (keys.hasMoreElements())
        {
            LocationSource2 handoff = handoffs.get(keys.nextElement());
            handoff.stop();
            handoff = null;
        }

        // general cleanup
        session = null;
    }

    public void setActive(boolean value)
    {
        if (null != activeHandoff)
        {
            activeHandoff.setActive(value);
        }
    }

    public void setHandoff(LocationSource2 handoff)
    {
        // if passed handoff is already the active handoff, nothing to do!
        if (handoff == activeHandoff)
        {
            return;
        }

        // if already have an active handoff, stop it
        if ((null != activeHandoff) && (activeHandoff.isSupported()))
        {
            // onStop and onStart are called only on supported sources, but the new source is
            // remembered even when it is unsupported.
            activeHandoff.onStop();
        }

        // if new handoff provided, start it
        if ((null != handoff) && (true == handoff.isSupported()))
        {
            handoff.onStart();
        }

        // remember handoff
        activeHandoff = handoff;

        // determine new state
        int state = (null == activeHandoff) ? 4 : 1;
        // Subtype 4 reports that no source is active and 1 reports that one is; before start the
        // session passed here is null.
        dispatchEvent(session, 12, state, activeHandoff);
    }

    public boolean addListener(Notifier listener)
    {
        return listeners.addListener(listener);
    }

    public boolean removeListener(Notifier listener)
    {
        return listeners.removeListener(listener);
    }

    public boolean hasListeners()
    {
        return (0 != listeners.getListeners().length());
    }

    public GArray<Notifier> getListeners()
    {
        return listeners.getListeners();
    }

    public void dispatchEvent(Session source, int eventType, int eventSubType, Object target)
    {
        listeners.dispatchEvent(Helpers.<Listenable>ownerOf(this), source, eventType, eventSubType, target);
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
    
    public void copyValuesFrom(Listenable src)
    {
        listeners.copyValuesFrom(src);
    }

    private AppContext session;
    private CommonSink listeners;
    private LocationSource2 activeHandoff;
    private Hashtable<String, LocationSource2> handoffs;
}
