/*
 * Runnable that CalendarQueryTask posts to the provider's event sink. When run, it passes the
 * captured results, possibly null, to the provider's onResults, so the provider is updated
 * wherever the sink runs its tasks.
 */
package com.briroto.android.hal;

import com.briroto.android.net.ArrivalInfo;

/**
 * Callback handler for sending off the results on the main thread.
 */
class
ResultDelivery
    implements Runnable
{
    /**
     * Stores the provider and the results to hand over.
     *
     */
    public
    ResultDelivery(
        CalendarEventProvider provider,
        GVector<ArrivalInfo> results
    )
    {
        this.provider = provider;
        this.results = results;
    }

    private CalendarEventProvider provider = null;
    private GVector<ArrivalInfo> results = null;

    public void
    run()
    {
        provider.onResults(results);
    }
}
