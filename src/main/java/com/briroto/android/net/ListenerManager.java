package com.briroto.android.net;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GScheduler;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lite.GBrirotoLite;
import com.briroto.android.lite.GListenerLite;

import java.util.Enumeration;

/**
 * Manage listeners
 */
/*package*/ class ListenerManager implements GCommon
{
    private GVector<GListenerLite> listeners;
    private GVector<GListenerLite> pendingAdd;
    private GVector<GListenerLite> pendingRemove;
    private boolean dispatching;
    private GScheduler scheduler;

    public ListenerManager(GScheduler s)
    {
        scheduler = s;
        listeners = new GVector<GListenerLite>();
        dispatching = false;
        pendingAdd = new GVector<GListenerLite>();
        pendingRemove = new GVector<GListenerLite>();
    }

    /**
     * Adds listener if it is not already present
     * @param l
     */
    private boolean addUnique(GListenerLite l)
    {
        boolean result = true;
        int lCode = l.hashCode();

        int count = listeners.size();
        for (int index = 0; index < count; ++index)
        {
            GListenerLite current = listeners.elementAt(index);
            // Hash codes are compared first so equals runs only on likely matches; duplicates are
            // judged by equals.
            if (lCode == current.hashCode())
            {
                if (current.equals(l))
                {
                    result = false;
                    break;
                }
            }
        }

        if (result)
        {
            listeners.addElement(l);
        }

        return result;
    }

    public boolean addListener(GListenerLite l)
    {
        if (l == null)
        {
            return false;
        }
        if (dispatching)
        {
            // Always returns true while dispatching; duplicates are dropped only when the deferred
            // adds are applied.
            pendingAdd.addElement(l);
            return true;
        }
        else
        {
            return addUnique(l);
        }
    }

    public boolean removeListener(GListenerLite l)
    {
        if (l == null)
        {
            return false;
        }
        if (dispatching)
        {
            pendingRemove.addElement(l);
            return true;
        }
        else
        {
            return listeners.removeElement(l);
        }
    }

    public boolean removeAllListeners()
    {
        if (dispatching)
        {
            int size = listeners.size();
            for (int i = 0; i < size; ++i)
            {
                GListenerLite l = listeners.elementAt(i);
                pendingRemove.addElement(l);
            }
        }
        else
        {
            listeners.removeAllElements();
        }

        return true;
    }

    public GArray<GListenerLite> getListeners()
    {
        return listeners;
    }

    public void eventsOccurred(GBrirotoLite briroto, int type, Object src, Object tgt)
    {
        if (listeners.size() == 0)
        {
            return;
        }

        // When the scheduler is not running or a dispatch is under way, the event is posted as a
        // task so nested events never run inside the current listener loop.
        boolean needThread = (!scheduler.isRunning() || dispatching);

        if (needThread)
        {
            EventDispatchTask task = new EventDispatchTask(Helpers.<ListenerManager>wrap(this), briroto, type, src, tgt);
            scheduler.post(task);
        }
        else
        {
            dispatch(briroto, type, src, tgt);
        }
    }

    /**
     * Calls every listener, then applies deferred adds before deferred removes, so a listener
     * added and removed in one dispatch ends up removed.
     */
    public void dispatch(GBrirotoLite briroto, int type, Object src, Object tgt)
    {
        dispatching = true;

        Enumeration en;
        en = listeners.elements();
        while (en.hasMoreElements())
        {
            GListenerLite l = (GListenerLite)en.nextElement();
            l.eventsOccurred(briroto, type, src, tgt);
        }

        dispatching = false;

        if (pendingAdd.size() > 0)
        {
            en = pendingAdd.elements();
            while (en.hasMoreElements())
            {
                GListenerLite l = (GListenerLite)en.nextElement();
                addUnique(l);
            }

            pendingAdd.removeAllElements();
        }

        if (pendingRemove.size() > 0)
        {
            en = pendingRemove.elements();
            while (en.hasMoreElements())
            {
                GListenerLite l = (GListenerLite)en.nextElement();
                listeners.removeElement(l);
            }
            pendingRemove.removeAllElements();
        }
    }

}
