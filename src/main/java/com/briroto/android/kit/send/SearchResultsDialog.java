package com.briroto.android.kit.send;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.briroto.android.net.DiagLog;
import com.briroto.android.net.TrackPoint;
import com.briroto.android.api.CoreSession;
import com.briroto.android.api.Notifier;
import com.briroto.android.api.Place;
import com.briroto.android.api.PlaceResult;
import com.briroto.android.api.R;
import com.briroto.android.api.Session;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GLocation;
import com.briroto.android.hal.Helpers;
import com.briroto.android.kit.send.events.EventDescriber;

import java.util.ArrayList;

/**
 * This implements the interface and controller behind a search results dialog.
 */
public class SearchResultsDialog extends BaseDialog implements Notifier
{
    /**
     * Initializes a new instance of the SearchResultsDialog class.
     * 
     * @param searchResults  The search results.
     * @param listener       The results listener.
     */
    public SearchResultsDialog(PlaceResult searchResults, SearchResultsListener listener) 
    {
        // The results list is non-scrollable so the ListView does its own scrolling inside the
        // frame layout.
        super(false);
        this.searchResults = searchResults;
        this.listener = listener;
    }

    /**
     * Initializes a new instance of the SearchResultsDialog class without results or a listener,
     * as required when the system recreates the dialog.
     */
    public SearchResultsDialog()
    {
        this(null, null);
    }

    /**
     * Initializes the dialog contents and fields.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        
        // Set up basic UI bits.
        inflateContent(R.layout.briroto_dialog_search_results);
        setDialogTitle(R.string.briroto_dialog_search_results_title);

        // Set up and populate the results list view.
        final int size = ((null != searchResults) ? searchResults.getPlaces().length() : 0);
        items = new ArrayList<SearchResultItem>(size);
        if (null != searchResults) {
            for (Place p : Helpers.toList(searchResults.getPlaces())) {
                items.add(new SearchResultItem(p));
            }
        }
        // Distances are filled in when a location exists. Otherwise they stay NaN and the rows
        // leave them blank.
        updateDistances();
        
        final ListView listResults = (ListView)findContentView(R.id.briroto_list);
        listResults.setAdapter(new SearchResultAdapter(this, listResults, items));
    }
    
    /**
     * Start listening for events.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        // The listener is paired with removal in onStop, so events arrive only while the dialog is
        // started.
        getG().getBriroto().addListener(this);
    }
    
    /**
     * Stop listening for events.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        getG().getBriroto().removeListener(this);
    }

    /**
     * Update distance to destinations based off the latest known location.
     */
    private void updateDistances()
    {
        // Get the last known location.  Treat null as an invalid location.  Also check to make sure it's
        // actually a usable location.
        CoreSession session = getG().getBriroto().getLocationManager();
        GLocation loc = ((null != session) ? session.getLocation() : null);
        if ((null == loc) || (!loc.hasLocation())) {
            return;
        }

        // Calculate distance to each destination.
        final float[] temp = new float[2];
        // safeList guards against items having been cleared by clearListeners.
        for (SearchResultItem item : Helpers.safeList(items)) {
            final GLatLng coord = item.place.getLocation();
            double lat = coord.getLatitude();
            double lng = coord.getLongitude();
            // Places with invalid coordinates keep NaN distances and show no distance text.
            if (TrackPoint.isValidCoordinate(lat, lng)) {
                // Index 0 receives the distance and index 1 the initial bearing.
                Location.distanceBetween(loc.getLatitude(), loc.getLongitude(), lat, lng, temp);
                item.distanceMeters = temp[0];
                // Despite its name, this field stores the initial bearing from
                // Location.distanceBetween.
                item.verticalDistance = temp[1];
            }
        }
    }
    
    /**
     * Handles basic Briroto events.
     * 
     * @param s           The source of the event.
     * @param eventId     The event ID.
     * @param ex          The extra context related to the event.
     * @param extraData   The extra data related to the event.
     */
    public void dispatchEvent(Session s, int eventId, int ex, Object extraData)
    {
        // Log basic debugging.
        DiagLog.log(1, "DialogSearchResults.eventsOccurred - " + EventDescriber.describe(s, eventId, ex, extraData));
        
        // Handle the event by refreshing the list.
        if ((1 == eventId) && (0 != (ex & 0x400))) {
            // Refresh just the distances.
            updateDistances();
            ((SearchResultAdapter)((ListView)findContentView(R.id.briroto_list)).getAdapter()).notifyDataSetChanged();
        }
    }
    
    /**
     * Clears the listeners on this dialog.
     * 
     * @param configChange  If true then this call is a result of a configuration change. 
     */
    @Override
    protected void clearListeners(boolean configChange)
    {
        super.clearListeners(configChange);
        
        if (!configChange) {
            // onDismissed fires only when the dialog is closed without a selection, so listeners
            // get exactly one of the two callbacks.
            if ((!selectionMade) && (null != listener)) {
                listener.onDismissed();
            }
            this.searchResults = null;
            this.listener = null;
        }
        // Items are dropped even on a configuration change. onViewCreated rebuilds them from the
        // retained searchResults.
        this.items = null;      
    }

    // Instance elements. 
    private PlaceResult searchResults; // This will get cleared when dismissed if it's not a configuration change.
    SearchResultsListener listener; // This will get cleared when dismissed if it's not a configuration change.
    private ArrayList<SearchResultItem> items;
    /**
     * This is set by the adapter before it dismisses, so clearListeners can skip onDismissed.
     */
    boolean selectionMade;
}
