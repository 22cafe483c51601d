package com.briroto.android.api;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

/**
 * Links one ticket to the samples recorded for it.
 */
public interface Tracker extends GCommon
{
    /**
     * Returns the ticket associated with this tracker
     */
    public Ticket getTicket();

    /**
     * Accessor for the collection of sample objects
     *
     * @return sample objects
     */
    public GArray<Sample> getSamples();
}
