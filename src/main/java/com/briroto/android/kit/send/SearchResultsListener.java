package com.briroto.android.kit.send;

import com.briroto.android.api.Place;

/**
 * This listener defines the event called back by the dialog.
 */
public interface SearchResultsListener 
{
    /**
     * This receives a callback when a search result is chosen.
     * 
     * @param place  The chosen destination place.
     */
    void onDestinationSelected(Place place);

    /**
     * This receives a callback when the dialog has been dismissed.
     */
    void onDismissed();
}
