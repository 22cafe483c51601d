/*
 * Runs one place search at a time. start clears any earlier search, then either searches at once
 * or posts itself to a Handler so run searches after the delay. doSearch registers this object
 * with the place factory and keeps the request handle. When the factory reports event type 16, the
 * result goes to the listener if bit 0 of the code is set, and abort then resets the handler,
 * request, query and listener that these methods share.
 */
package com.briroto.android.kit.send;

import android.os.Handler;

import com.briroto.android.api.Notifier;
import com.briroto.android.api.PlaceFactory;
import com.briroto.android.api.PlaceResult;
import com.briroto.android.api.Session;
import com.briroto.android.core.GCommon;
import com.briroto.android.hal.Helpers;
import com.briroto.android.kit.send.events.EventDescriber;
import com.briroto.android.net.DiagLog;

/**
 * Runs a single place search, optionally after a delay.
 */
public class SearchEngineInstance implements Notifier, Runnable
{
    public boolean start(String query, int delay, SearchListener listener)
    {
        // Starting always cancels the previous search first, so an old result never reaches the
        // new listener.
        abort();

        if (!Helpers.isEmpty(query) && null != listener)
        {
            this.listener = listener;
            this.query = query;
            if (delay > 0)
            {
                // A Handler built with no arguments posts to the calling thread's Looper, so a
                // delayed start must come from a thread that has one. The return value only says
                // the post was queued, not that a search began.
                this.handler = new Handler();
                return this.handler.postDelayed(this, delay);
            }
            else
            {
                return doSearch();
            }
        }
        return false;
    }

    public void restart()
    {
        if (null != this.handler)
        {
            this.handler.removeCallbacks(this);
            this.handler = null;
        }

        // Searches immediately, but doSearch does nothing if abort has cleared the query or if a
        // request is still running.
        doSearch();
    }

    public void abort()
    {
        SendController.getInstance(null).getBriroto().getPlaceFactory().removeListener(this);

        if (null != this.handler)
        {
            this.handler.removeCallbacks(this);
            this.handler = null;
        }
        this.searchRequest = null;
        this.query = null;
        this.listener = null;
    }

    private boolean doSearch()
    {
        if (!Helpers.isEmpty(query) && null != listener && !isRunning())
        {
            PlaceFactory factory = SendController.getInstance(null).getBriroto().getPlaceFactory();
            factory.addListener(this);
            this.searchRequest = factory.search(query, SendController.getInstance(null).getBestLocation((boolean[]) null), null);
            if (null != searchRequest)
            {
                return true;
            }
            // A null request means no result will arrive, so abort removes the factory listener
            // and clears the query.
            abort();
        }
        return false;
    }

    @Override
    public void dispatchEvent(Session session, int type, int code, Object object)
    {
        DiagLog.log(1, "SearchEngineInstance.eventsOccurred - " + EventDescriber.describe(session, type, code, object));

        if (16 == type)
        {
            // The listener is called before abort, because abort clears the listener reference.
            if (null != searchRequest && 0 != (1 & code))
            {
                if (null != listener)
                {
                    listener.onSearchComplete(this, code, (PlaceResult) object);
                }
            }

            // Done with the search
            abort();
        }
    }

    public boolean isRunning()
    {
        return null != this.searchRequest;
    }

    @Override
    public void run()
    {
        doSearch();
    }

    private Handler handler;
    private GCommon searchRequest;
    private String query;
    private SearchListener listener;
}
