package com.briroto.android.net;

import com.briroto.android.api.PlaceResult;

// SearchResultTask helper class which is used for notifying listeners on search result available
class SearchResultTask implements Runnable
{
    /**
     * Delivers a result through the resolver's normal result path; it is run on the handler
     * thread.
     */
    public SearchResultTask(AddressResolver resolver, PlaceResult result)
    {
        _resolver = resolver;
        _result = result;
    }

    // Runnable overrides
    public void run()
    {
        _resolver.onResultReady(_result);
    }

    private AddressResolver _resolver;
    private PlaceResult _result;
}
