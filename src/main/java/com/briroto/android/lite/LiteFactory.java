package com.briroto.android.lite;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.briroto.android.api.GPlace;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.GDrawable;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.net.ObjectFactory;

/**
 * Top-level place for creating objects used by Briroto Lite.
 */
public class LiteFactory
{
    /**
     * Wraps a full Briroto session, built from the same context, key and auth URL, in the lite
     * interface.
     */
    public static GBrirotoLite createBriroto(Context context, String apiKey, String authUrl)
    {
        return ObjectFactory.createBrirotoLite(BrirotoFactory.createSession(context, authUrl, apiKey));
    }

    /**
     * Duration is passed straight through and is not checked here.
     */
    public static GTicketLite createTicket(int duration, String msg, GPlace destination)
    {
        return ObjectFactory.createTicketLite(duration, msg, destination);
    }
    
    public static GPlace createPlace(double lat, double lng, String address)
    {
        return ObjectFactory.createPlace(lat, lng, address);
    }
    
    /**
     * The two overloads match GBrirotoLite.setAvatar: one takes a ready bitmap, the other a
     * resource in a named package.
     */
    public static GDrawable createDrawable(BitmapDrawable data)
    {
        return HalFactory.createDrawable(data);
    }
    
    public static GDrawable createDrawable(String packageName, int id)
    {
        return HalFactory.createDrawable(packageName, id);
    }
}
