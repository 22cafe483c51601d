package com.briroto.android.net;

import com.briroto.android.lite.GBrirotoLite;

/*package*/ class EventDispatchTask implements Runnable
{
    private ListenerManager listenerManager;
    private GBrirotoLite briroto;
    private int eventType;
    private Object arg1;
    private Object arg2;

    public EventDispatchTask(ListenerManager listeners, GBrirotoLite g, int t, Object o1, Object o2)
    {
        listenerManager = listeners;
        briroto = g;
        eventType = t;
        arg1 = o1;
        arg2 = o2;
    }

    public void run()
    {
        listenerManager.dispatch(briroto, eventType, arg1, arg2);
    }

}
