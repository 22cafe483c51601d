package com.briroto.android.command;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.api.Listenable;
import com.briroto.android.net.AppContext;

/**
 * Builds the positional argument arrays handlers read by index.
 */
public class ArgBuilder
{
    ///////////////////////////////////////////////////////////////////////
    // Public Constants
    ///////////////////////////////////////////////////////////////////////
    public static final int TYPE_SEND      = 0x0001;
    /**
     * TYPE_SYNC is 3, equal to TYPE_SEND | TYPE_RECEIVE.
     */
    public static final int TYPE_RECEIVE   = 0x0002;
    public static final int TYPE_SYNC      = 0x0003;

    public static final int STATUS_NONE    = 0x00;
    public static final int STATUS_OK      = 0x01;
    public static final int STATUS_WARN    = 0x02;
    public static final int STATUS_FAIL    = 0x03;

    ///////////////////////////////////////////////////////////////////////
    // Public
    ///////////////////////////////////////////////////////////////////////

    public static GArray<Object> single(Object arg1) {
        // The initial capacity is 1; the vector grows for larger arrays.
        GVector<Object> array = new GVector<Object>(1);
        array.addElement(arg1);
        return array;
    }

    public static GArray<Object> pair(Object arg1, Object arg2) {
        GVector<Object> array = new GVector<Object>(1);
        array.addElement(arg1);
        array.addElement(arg2);
        return array;
    }

    public static GArray<Object> triple(Object arg1, Object arg2, Object arg3) {
        GVector<Object> array = new GVector<Object>(1);
        array.addElement(arg1);
        array.addElement(arg2);
        array.addElement(arg3);
        return array;
    }

    public static GArray<Object> quad(Object arg1, Object arg2, Object arg3, Object arg4) {
        GVector<Object> array = new GVector<Object>(1);
        array.addElement(arg1);
        array.addElement(arg2);
        array.addElement(arg3);
        array.addElement(arg4);
        return array;
    }

    public static GValue buildMethodRequest(String method)
    {
        // Allocate the new request for the specified method
        GValue request = GFactory.createIntValue(2);
        request.put(Helpers.plain("method"), method);
        return request;
    }

    public static AppContext getBriroto(GArray<Object> args) {
        // Expects the app context at index 0, as TicketProvider.start stores it.
        return (AppContext)args.at(0);
    }

    public static Listenable getNotifier(GArray<Object> args) {
        // Index 0 here overlaps getBriroto; which getter applies depends on the provider that
        // built the arguments.
        return (Listenable)args.at(0);
    }

    public static Listenable getCallback(GArray<Object> args) {
        // Index 1 holds the listener in the TicketProvider argument pair.
        return (Listenable)args.at(1);
    }
}
