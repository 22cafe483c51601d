package com.briroto.android.kit.send;

import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.briroto.android.api.CoreSession;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.Notifier;
import com.briroto.android.api.Place;
import com.briroto.android.api.PlaceResult;
import com.briroto.android.api.R;
import com.briroto.android.api.Session;
import com.briroto.android.controls.ClearableEditText;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GLocation;
import com.briroto.android.flow.FlowLogger;
import com.briroto.android.hal.Helpers;
import com.briroto.android.kit.send.events.EventDescriber;
import com.briroto.android.net.DiagLog;
import com.briroto.android.net.PlaceCollection;
import com.briroto.android.net.PersonEntry;
import com.briroto.android.net.TicketCollection;
import com.briroto.android.net.TrackPoint;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Lets the user pick a destination from recent places, contacts and search results.
 *
 */
public class DestinationFragment extends BaseFragment
        implements Notifier, SearchResultsListener
{
    /**
     * Query words may start after a space or a hyphen; the same set drives both recent-place
     * filtering and row highlighting.
     */
    static final char[] SEPARATORS = new char[] { ' ', '-' };

    /**
     * Used as the view tag key so each row remembers which destination it last drew; the adapter
     * compares against it to skip rebinding text.
     */
    int                  tagKey = R.id.briroto_list_destinations;
    String               query = "";

    /**
     * Map search for the typed query; restarted when the user presses Enter or Search or takes the
     * keyboard's action.
     */
    SearchEngineInstance searchTask = new SearchEngineInstance();

    /**
     * Separate engine for geocoding a selected address, so a new selection can abort it without
     * touching the list search.
     */
    private SearchEngineInstance geocodeTask = new SearchEngineInstance();

    /**
     * Contact search in flight; it must be cancelled with the tracker before being replaced or
     * dropped, or its result would overwrite the new query's matches.
     */
    private TicketCollection     pendingRequest;

    private List<Destination> activePlaces;
    private List<Destination> recentPlaces;
    private List<Destination> contactMatches;
    List<Destination>         searchResults;
    private ArrayList<Destination> items;

    /**
     * True while a selected address is being geocoded; the adapter shows a busy check mark on the
     * selected row meanwhile.
     */
    boolean       resolving;
    Destination       selectedPlace;

    private Destination              lastLocationPlace;
    /**
     * Re-entrancy guard: selectPlace can call itself (a geocode with no results, list callbacks),
     * and nested calls are ignored while this is set.
     */
    boolean                       updatingSelection = false;

    private ListView listView;

    private ViewGroup trayView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        FlowLogger.logMethod(getClass(), inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.briroto_fragment_destination, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Setup list
        int flags = getG().getFlags();
        // The list is found before search("") runs below, because refreshList sets its adapter.
        listView = (ListView)view.findViewById(R.id.briroto_list_destinations);

        // Store off tray view to minimize number of lookups
        trayView = (ViewGroup)view.findViewById(R.id.briroto_layout_tray);

        // Show all contacts with first search
        search("");

        // Configure search field
        ClearableEditText et = (ClearableEditText)view.findViewById(R.id.briroto_cet);
        // Either of these flag bits makes the search field read-only, so typing never triggers a
        // search and the initial unfiltered list stays.
        if (0 != (flags & 0x300)) {
            et.setReadOnly(true, false);
        } else {
            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void afterTextChanged(Editable s) {
                    View view = getView();
                    if (null != view) {
                        // Extract new query
                        String newQuery = ((ClearableEditText)view.findViewById(R.id.briroto_cet)).getText().toString().toLowerCase();

                        // Compare new query with current one
                        if (0 != newQuery.compareTo(query)) {
                            // Perform search
                            search(newQuery);
                        }
                    }
                }
            });
        }

        // Initialize text view for editing
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handle search if necessary
                if (0 != (actionId & EditorInfo.IME_MASK_ACTION))
                {
                    // Perform search
                    searchTask.restart();

                    // Hide keyboard
                    getG().hideKeyboard((ActivityBase) getActivity());
                }

                // Always return false so the system still takes its default action
                // (like hiding the keyboard).
                return false;
            }
        });

        // Hardware Enter and Search keys reach here rather than the editor action listener;
        // returning false lets the field still handle the key.
        et.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if ((KeyEvent.ACTION_DOWN == event.getAction()) && ((KeyEvent.KEYCODE_ENTER == keyCode) || (KeyEvent.KEYCODE_SEARCH == keyCode)))
                {
                    // Perform search
                    searchTask.restart();

                    // Hide keyboard
                    getG().hideKeyboard((ActivityBase) getActivity());
                }

                return false;
            }
        });

        // Configure remove destination button if appropriate
        if (0 != (flags & 0x100)) {
            // This flag bit hides the remove button, so the destination cannot be cleared from the
            // tray.
            view.findViewById(R.id.briroto_button_delete).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.briroto_button_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Clear out selection to remove destination
                    selectPlace(null);
                }
            });
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Start listening for events
        getG().getBriroto().addListener(this);

        // If we have a destination set then initialize a fake location for it so that it will show up first
        ShareRequest ticketBuilder = getG().getTicketBuilder();
        // A destination restored from the share request has coordinates, so it is wrapped and
        // selected here to show it checked and in the tray.
        if ((null != ticketBuilder) && (null != ticketBuilder.destination) && ticketBuilder.destination.hasLocation())
        {
            // Construct a PlaceDestination
            lastLocationPlace = new PlaceDestination(ticketBuilder.destination.toGPlace(), null, false, DestinationSource.LIST_RECENT);

            // Select this place (which will also compute the distance and update the UI)
            selectPlace(lastLocationPlace);
        }

        // Update tray UI
        updateTrayView();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Stop listening for events while not active
        getG().getBriroto().removeListener(this);

        // If we have a destination set then store the name from the name field
        ShareRequest ticketBuilder = getG().getTicketBuilder();
        // The tray name field may hold an edit not yet saved; pausing copies its trimmed text into
        // the destination.
        if ((null != ticketBuilder) && (null != ticketBuilder.destination) && ticketBuilder.destination.hasLocation())
        {
            // Grab pending name from name field (this'll pull out the name change that hasn't been done)
            ticketBuilder.destination.setName(((TextView) trayView.findViewById(R.id.briroto_text_name)).getText().toString().trim());
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Abort any pending activity if we are dying
        searchTask.abort();
        geocodeTask.abort();

        // Clean up tracker if we have one and are abandoning
        if (null != pendingRequest)
        {
            // Contact searches are owned by the tracker, so an outstanding one is cancelled there
            // before the fragment goes away.
            SendController.getInstance(null).getTracker().removeCollection(pendingRequest);
            pendingRequest = null;
        }

        // Reset UI and data
        resetState();
    }

    @Override
    public void dispatchEvent(Session session, int subSystem, int type, Object object)
    {
        // Log it
        DiagLog.log(1, "ActivityDestination.eventsOccurred - " + EventDescriber.describe(session, subSystem, type, object));

        // Process it
        if (1 == subSystem)
        {
            // If location changed then update distances
            if (0 != (type & 0x400))
            {
                // Compute the distances to places
                computeDistances();

                // Update UI
                ((DestinationAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        }
        else if ((65539 == subSystem) && (0 != (type & 1)))
        {
            // Pull out contact matches
            contactMatches = (null == pendingRequest) ? null : toContactMatches(pendingRequest.getTickets());
            // The request is done once it has delivered, so it is dropped and a later search will
            // not cancel it.
            pendingRequest = null;

            // Refresh if we got any matches
            if ((null != contactMatches) && (contactMatches.size() > 0))
            {
                // Refresh UI
                refreshList();
            }
        }
    }

    /**
     * Shows the tray only when the share request holds a destination with a location; an empty
     * address hides its line instead of showing a blank.
     */
    private void updateTrayView()
    {
        // If we have a destination set then update tray
        ShareRequest ticketBuilder = getG().getTicketBuilder();
        if ((null != ticketBuilder) && (null != ticketBuilder.destination) && ticketBuilder.destination.hasLocation())
        {
            // Set name
            TextView tv = (TextView)trayView.findViewById(R.id.briroto_text_name);
            SendUtils.setTextIfChanged(tv, SendUtils.normalizeText(ticketBuilder.destination.getName()));

            // Set address if there is one
            tv = (TextView)trayView.findViewById(R.id.briroto_text_address);
            String address = SendUtils.normalizeText(ticketBuilder.destination.address);
            if (!Helpers.isEmpty(address))
            {
                // Set non-null text and show view
                SendUtils.setTextIfChanged(tv, address);
                SendUtils.setViewVisibility(tv, View.VISIBLE);
            } else {
                // Set null text and hide view
                SendUtils.setTextIfChanged(tv, "");
                SendUtils.setViewVisibility(tv, View.GONE);
            }

            // Show tray
            SendUtils.setViewVisibility(trayView, View.VISIBLE);
        } else {
            // Hide tray
            SendUtils.setViewVisibility(trayView, View.GONE);
        }
    }

    /**
     * Clears all result lists and starts fresh searches; recent places are filled at once, while
     * map and contact results arrive later and refresh the list again.
     */
    final void search(String query)
    {
        if (!Helpers.isEmpty(query)) {
        }

        // Remember query
        this.query = query;

        // Cancel previous request if we have one
        searchTask.abort();
        // A contact request for the old query is cancelled first, so a late answer cannot replace
        // the new matches.
        if (null != pendingRequest) {
            SendController.getInstance(null).getTracker().removeCollection(pendingRequest);
            pendingRequest = null;
        }

        // Clear existing lists
        recentPlaces = null;
        activePlaces = null;
        contactMatches = null;
        searchResults = null;

        // Start map search if we have something to search on
        if ((null != query) && (query.length() >= 3))
        {
            // Start search
            searchTask.start(query, 1000, new SearchListener() {
                @Override
                public void onSearchComplete(SearchEngineInstance searchEngine, int searchId, PlaceResult placeResult) {
                    if (null != placeResult) {
                        // Convert place results
                        searchResults = toSearchResults(placeResult);

                        // Refresh if there are any results
                        if ((null != searchResults) && (searchResults.size() > 0))
                        {
                            // Refresh UI
                            refreshList();
                        }
                    }
                }
            });
        }

        // Start contact search
        pendingRequest = getG().getTracker().createCollection(query, 4);
        // Contact results come back through onEventsOccurred, which reads them from
        // pendingRequest.
        pendingRequest.addListener(this);

        // Find matching recent and active places
        recentPlaces = findRecentPlaces(query);
        activePlaces = findActivePlaces(query);

        // Refresh UI
        refreshList();
    }

    List<Destination> findActivePlaces(String query)
    {
        // Currently unsupported
        return null;
    }

    /**
     * Returns null rather than an empty list when nothing matches; an empty query keeps every
     * recent place that has a location.
     */
    List<Destination> findRecentPlaces(String query)
    {
        // Pull out recent places
        List<Destination> results = null;
        PlaceCollection recents = getG().getBriroto().getPlaceCollection();
        if (null != recents)
        {
            // Add recent places to list
            for (GPlace place : Helpers.iterate(recents.getPlaces()))
            {
                if ((null != place) && place.hasLocation()) {
                    // If we don't have a query or the query matches then add it to the list
                    if (Helpers.isEmpty(query)
                            || HtmlTextBuilder.matchHighlights(Helpers.safeString(place.getName()), null, query, SEPARATORS)) {
                        // Lazily create the place array
                        if (null == results) {
                            results = new LinkedList<Destination>();
                        }

                        // Append it to our list
                        results.add(new PlaceDestination(place, null, true,
                                Helpers.isEmpty(query) ? DestinationSource.LIST_RECENT : DestinationSource.SEARCH_LIST_RECENT));
                    }
                }
            }
        }

        return results;
    }

    /**
     * Each address of each contact becomes its own row, so a contact with two addresses appears
     * twice. Returns null when there are none.
     */
    List<Destination> toContactMatches(GArray<PersonEntry> search)
    {
        // Create empty list of places
        List<Destination> results = null;

        // Iterate over all our contacts
        for (PersonEntry ticket : Helpers.iterate(search))
        {
            for (com.briroto.android.net.PlaceInfo place : Helpers.iterate(ticket.getMembers()))
            {
                // Lazy create place list
                if (null == results)
                {
                    results = new LinkedList<Destination>();
                }

                // Add wrapped address to our results
                results.add(new ContactDestination(place, ticket));
            }
        }

        return results;
    }

    List<Destination> toSearchResults(PlaceResult search)
    {
        // Create empty list of places
        List<Destination> results = null;

        // Iterate over all our places
        for (Place place : Helpers.iterate(search.getPlaces()))
        {
            // Lazy create place list
            if (null == results)
            {
                results = new LinkedList<Destination>();
            }

            // Add wrapped place instance to our results
            results.add(new SearchPlaceDestination(place));
        }

        return results;
    }

    /**
     * Rebuilds the rows in a fixed order: active, recent, contacts, search results. Section
     * headers are added only when two or more sections have rows; for example 2 recent and 3
     * contacts give 7 rows including 2 headers.
     */
    final void refreshList()
    {
        // Determine which lists have content
        boolean showActive = (null != activePlaces) && (activePlaces.size() > 0);
        boolean showRecent = (null != recentPlaces) && (recentPlaces.size() > 0);
        boolean showContacts = (null != contactMatches) && (contactMatches.size() > 0);
        boolean showSearchResults = (null != searchResults) && (searchResults.size() > 0);
        int numLists = (showActive ? 1 : 0) + (showRecent ? 1 : 0) + (showContacts ? 1 : 0) + (showSearchResults ? 1 : 0);

        // Display headers only if there is more than one list
        boolean showHeaders = numLists > 1;

        // Construct lists
        int mainSize = (showHeaders ? numLists : 0)
                + (showActive ? activePlaces.size() : 0)
                + (showRecent ? recentPlaces.size() : 0)
                + (showContacts ? contactMatches.size() : 0);
        int extraSize = (showSearchResults ? searchResults.size() : 0);
        // The capacity counts every row plus the headers, so the list never has to grow.
        items = new ArrayList<Destination>(mainSize + extraSize);

        // Add active list
        if (showActive)
        {
            // Append list of active places
            if (showHeaders) items.add(new HeaderDestination("Active places (" + activePlaces.size() + ")"));
            items.addAll(activePlaces);
        }

        // Add recent list
        if (showRecent)
        {
            // Append list of recent places
            if (showHeaders) items.add(new HeaderDestination("Recent places (" + recentPlaces.size() + ")"));
            items.addAll(recentPlaces);
        }

        // Add contacts list
        if (showContacts)
        {
            // Append list of contact matches
            if (showHeaders) items.add(new HeaderDestination(Helpers.isEmpty(query) ? "Contacts (" + contactMatches.size() + ")" : "Contact matches (" + contactMatches.size() + ")"));
            items.addAll(contactMatches);
        }

        // Add search results list
        if (showSearchResults)
        {
            // Append list of search results
            if (showHeaders) items.add(new HeaderDestination("Search results (" + searchResults.size() + ")"));
            items.addAll(searchResults);
        }

        // Refresh state
        updateState(true);

        // Compute distance
        computeDistances();

        // Swap the list adapter
        listView.setAdapter(new DestinationAdapter(this, listView, items));
    }

    private void updateState(boolean listRefreshed)
    {

    }


    /**
     * Writes metres into distanceMeters and the initial bearing in degrees into verticalDistance
     * for each place with valid coordinates; rows stay unchanged while no current location is
     * known.
     */
    private void computeDistances()
    {
        // If we have a location then compute distances to the places
        CoreSession session = getG().getBriroto().getLocationManager();
        GLocation myLocation = (null == session) ? null : session.getLocation();
        if ((null != myLocation) && myLocation.hasLocation())
        {
            // Iterate through all the places
            for (Destination place : Helpers.iterate(items))
            {
                // Pull out values from the place
                double latitude = place.getLatitude();
                double longitude = place.getLongitude();

                // If we have a valid position then compute the metric
                if (TrackPoint.isValidCoordinate(latitude, longitude))
                {
                    // Compute the distance and bearing to the destination
                    float[] results = new float[2];
                    Location.distanceBetween(myLocation.getLatitude(), myLocation.getLongitude(), latitude, longitude, results);

                    // Store off distance (results[0]) and initial bearing (results[1])
                    place.distanceMeters = results[0];
                    place.verticalDistance = results[1];
                }
            }
        }
    }

    public void onDismissed()
    {
        selectPlace((Destination) null);
    }

    /**
     * Selecting the same object again, or calling during an update, does nothing. A place without
     * coordinates clears the share destination until geocoding resolves it.
     */
    void selectPlace(Destination selection)
    {
        if (updatingSelection || (selection == selectedPlace)) {
            return;
        }

        // Set updating flag so that we don't respond to our own changes
        updatingSelection = true;

        // Cancel pending geocode request if necessary
        geocodeTask.abort();

        // Keep track if we had a fake location selected before this
        boolean hadSelectedLocation = (null != lastLocationPlace) && ((lastLocationPlace == selection) || (lastLocationPlace == selectedPlace));

        // Reset the last location-based place if we are changing to a different one
        if (selection != lastLocationPlace)
        {
            lastLocationPlace = null;
        }

        // Store off selected place
        selectedPlace = selection;
        resolving = false;

        // Store off destination
        if (null != selectedPlace) {
            // If geocoded position then set it
            double latitude = selectedPlace.getLatitude();
            double longitude = selectedPlace.getLongitude();
            if (TrackPoint.isValidCoordinate(latitude, longitude)) {
                getG().getTicketBuilder().destination = new PlaceInfo(latitude, longitude, selectedPlace.getName());
                getG().getTicketBuilder().destination.address = selectedPlace.getExtraInfo();
            } else {
                // Geocode the desired address and call Destination listener when done
                resolving = true;
                // The geocode callback ignores results once the selection has been cleared, and
                // shows a chooser when several places match.
                geocodeTask.start(selectedPlace.getExtraInfo(), 0, new SearchListener() {
                    @Override
                    public void onSearchComplete(SearchEngineInstance searchEngine, int searchId, PlaceResult placeResult) {
                        if (null != selectedPlace) {
                            // Passes a zero delay so the geocode starts at once.
                            GArray<Place> places = (null == placeResult) ? null : placeResult.getPlaces();
                            if ((null != places) && (places.length() > 0)) {
                                // Let the user choose if there are several results, otherwise use the only one
                                if (places.length() > 1) {
                                    getG().pushDialog(new SearchResultsDialog(placeResult, DestinationFragment.this));
                                } else {
                                    onDestinationSelected(places.at(0));
                                }
                            } else {
                                getG().pushDialog(new MessageDialog(getResources().getString(R.string.briroto_dialog_no_search_results_title), getResources().getString(R.string.briroto_dialog_no_search_results_message), null, false, null));

                                // Reset selected result
                                selectPlace(null);
                            }
                        }
                    }
                });

                // Clear out selected Destination
                getG().getTicketBuilder().destination = null;
            }
        } else {
            // Clear out selected Destination
            getG().getTicketBuilder().destination = null;
        }

        // Update tray view
        updateTrayView();

        // Update list
        ((DestinationAdapter) listView.getAdapter()).notifyDataSetChanged();

        // Update UI based on selection
        if (hadSelectedLocation) {
            updateState(false);
        }

        // Complete updating the selection
        updatingSelection = false;
    }

    private void resetState() {
        // Unset selected place
        selectedPlace = null;

        // Release our list
        items = null;

        // Reset data structures
        activePlaces = null;
        recentPlaces = null;
        contactMatches = null;
        searchResults = null;

        // Release list
        listView = null;
    }

    /**
     * Called with the geocoded place, either the single match or the user's pick from the chooser;
     * it does nothing if the selection was cleared in the meantime.
     */
    public void onDestinationSelected(Place result)
    {
        if ((null != result) && (null != selectedPlace)) {
            // Update the selected entry with actual place and continue on
            selectedPlace.setPlace(result);

            // Set the Destination
            GLatLng latLng = result.getLocation();
            getG().getTicketBuilder().destination = new PlaceInfo(latLng.getLatitude(), latLng.getLongitude(), selectedPlace.getName());
            getG().getTicketBuilder().destination.address = result.getAddress();

            // Update the selected place's distance
            computeDistances();

            // UI is no longer waiting for geocode
            resolving = false;

            // Update list
            ((DestinationAdapter) listView.getAdapter()).notifyDataSetChanged();

            // Update state
            updateState(true);

            // Update tray view
            updateTrayView();
        }
    }
}
