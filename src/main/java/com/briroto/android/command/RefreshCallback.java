package com.briroto.android.command;

import com.briroto.android.hal.DataProvider;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.SensorSource;
import com.briroto.android.net.AppContext;

/**
 * Runs one data refresh and hands any new results on as calendar events.
 */
class RefreshCallback implements SensorSource
{
    //  ===================================================================================
    //  VARIABLES
    //  ===================================================================================

    private SessionCallback dispatcher;
    /**
     * Naming is crossed here: context holds the Session and session holds the AppContext.
     */
    private Session context;
    private AppContext session;
    private DataProvider refresher;

    //  ===================================================================================
    //  MAIN METHODS
    //  ===================================================================================

    private RefreshCallback(SessionCallback dispatcher, Session context, AppContext session, DataProvider refresher)
    {
        this.dispatcher = dispatcher;
        this.context = context;
        this.session = session;
        this.refresher = refresher;
    }

    /**
     * Builds the provider from the app's Android context and runs callbacks on the session's
     * handler.
     */
    public static void start(SessionCallback dispatcher, Session context, AppContext session)
    {
        DataProvider refresher = HalFactory.createDataProvider(session.getContext().getContext());

        // start comes before refresh so the callback is in place before any results arrive.
        refresher.start(new RefreshCallback(dispatcher, context, session, refresher), session.getHandler());
        // Fires a refresh now rather than waiting for the first interval.
        refresher.refresh();
    }

    //  ===================================================================================
    //  INTERFACE IMPLEMENTATION OVERRIDES
    //  ===================================================================================

    // 16 hours
    @Override
    public long getLastTime() { return 57600000L; }

    // 1 hour
    @Override
    public long getInterval() { return 3600000L; }

    /**
     * Called when results are ready; fetches them, stops the provider, then forwards them.
     */
    @Override
    public void setListener(DataProvider sensor)
    {
        // Results are read before stop() in case stopping discards them.
        GVector updatedEvents = refresher.getResults();

        // The provider stops after a single delivery, so each start() yields at most one batch.
        refresher.stop();

        // An empty result or a null one sends nothing.
        if (null == updatedEvents || 0 == updatedEvents.size())
            return;

        // Forwards the session together with the events to the calendar command.
        new CalendarEventsCommand().handle(dispatcher, context, ArgBuilder.pair(session, updatedEvents));
    }
}
