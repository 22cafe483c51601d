package com.briroto.android.kit.send;

import com.briroto.android.api.PlaceResult;

/**
 * Listener for search results.
 */
public interface SearchListener
{
    /**
     * Called when search has finished.
     *
     * @param instance  Search instance for this search.
     * @param code      Status code.
     * @param result    Search results.
     */
    void onSearchComplete(SearchEngineInstance instance, int code, PlaceResult result);
}
