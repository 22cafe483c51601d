package com.briroto.android.net;

import com.briroto.android.api.Listenable;
import com.briroto.android.api.Notifier;
import com.briroto.android.api.PlaceResult;
import com.briroto.android.api.PlaceInfo;
import com.briroto.android.api.Session;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLatLng;
import com.briroto.android.hal.DeviceInfo;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

// Definition of search engine implementation
class SearchEngine implements AddressResolver {

    // Constructor
    public SearchEngine() {
        // Notice we do not yet have a parent context, at least for now...
        _taskQueue = null;
        _listeners = new CommonSink(Helpers.staticString("SearchEngine"));
    }

    // AddressResolver overrides
    public PlaceInfo search(String query, GLatLng nearby, Object extra) {
        // Sanity-check we're running
        if (null != _context && _context.isStarted()) {
            // Connections aren't ready, bail on this for now
            if (Helpers.isEmpty(_context.getConfig().getToken())) {
                return null;
            }

            // Clean up the input query
            String fixedQuery = trimQuery(query);
            if (null == fixedQuery) {
                return null;
            }

            // Check if already processing query
            if (null != _pendingSearch) {
                // Repeating the pending query returns null instead of starting a duplicate search.
                if (fixedQuery.equals(_pendingSearch.getQuery())) {
                    return null;
                } else {
                    _pendingSearch = null;
                }
            }

            // If query is already in the cache, return it
            _pendingSearch = new PlaceSearchParams(fixedQuery, nearby, extra);
            PlaceResult result = findCachedResult(fixedQuery, nearby);
            if (null != result) {
                // Notify listeners that we have a result
                AddressResolver resolver = Helpers.wrapThis(this);
                PlaceSearchResult xForm = new PlaceSearchResult(result.getPlaces(), _pendingSearch);
                // Cached hits are posted to the handler, so listeners are notified asynchronously,
                // as with a network result.
                _context.getHandler().post(new SearchResultTask(resolver, xForm));
            } else {
                // Start the search task
                PlaceSearchRequest request = new PlaceSearchRequest(_context, Helpers.wrapThis(this), _pendingSearch, DeviceInfo.getLanguage());
                _taskQueue.addTask(request);
            }
            return _pendingSearch;
        } else {
            return null;
        }
    }

    // Services used for interacting with others
    public void start(AppContext context) {
        // Start the task queue
        _context = context;
        // Creates an LruCache with the arguments 10 and 16.
        _cache = new LruCache(10, 16);
        _taskQueue = new TaskRunner(_context.getHandler());
        _taskQueue.start(1);
    }
    public void stop() {
        // Abort everything that's currently in progress
        _taskQueue.shutdown(AppConstants.isNonAndroidOs());
        _listeners.clearListeners();
        _pendingSearch = null;

        // Remove the reference to the parent context
        _cache = null;
        _taskQueue = null;
        _context = null;
    }

    // AddressResolver implementation for receiving results
    @Override
    public void onResultReady(PlaceResult result) {
        // Sanity-check this is the result we're waiting for
        if (result.getParams() != _pendingSearch) {
            return;
        }
        _pendingSearch = null;

        // Sanity-check we're running
        if (null == _context) {
            return;
        }

        // Store the result in our cache
        cacheResult(result);

        // Have the parent process the result
        dispatchEvent(_context, 16, 1, result);
    }
    @Override
    public void onPlacesFailed(PlaceInfo item) {
        // Sanity-check this is the result we're waiting for
        if (item != _pendingSearch) {
            return;
        }
        _pendingSearch = null;

        // Sanity-check we're running
        if (null == _context) {
            return;
        }

        // Have the parent process the error
        dispatchEvent(_context, 16, 2, item);
    }

    // Heap functions
    private PlaceResult findCachedResult(String query, GLatLng coord) {
        // Check if an item with the same name is in the cache
        PlaceResult ret = (PlaceResult) _cache.getObject(query);
        if (null == ret) {
            return null;
        }

        // Ensure the coordinates are relatively "close"
        GLatLng cachedCoord = ret.getParams().getLocation();
        // Any cached entry farther than the limit is treated as a miss and searched again.
        double distance = TrackPoint.distanceMeters(coord.getLatitude(), coord.getLongitude(), cachedCoord.getLatitude(), cachedCoord.getLongitude());
        if (distance > MAX_CACHE_DISTANCE_METERS) {
            return null;
        }
        return ret;
    }
    private void cacheResult(PlaceResult result) {
        // Create a new version of this result targeting this query, reduce extra references
        PlaceResult store = result;
        PlaceInfo request = result.getParams();
        // User data is dropped before caching, so the cache does not hold on to caller objects.
        if (null != request.getData()) {
            PlaceSearchParams newRequest = new PlaceSearchParams(request.getQuery(), request.getLocation(), null);
            store = new PlaceSearchResult(result.getPlaces(), newRequest);
        }

        // Insert the new result into our cache
        _cache.putValue(request.getQuery(), store);
    }
    private String trimQuery(String query) {
        if (Helpers.isEmpty(query)) {
            return null;
        }

        // Trim whitespace from the query
        String ret = query.trim();
        // A query of only spaces becomes null and is rejected.
        if (0 == ret.length()) {
            return null;
        }
        return ret;
    }

    // Listenable overrides
    public boolean addListener(Notifier listener) { return _listeners.addListener(listener); }
    public boolean removeListener(Notifier listener) { return _listeners.removeListener(listener); }
    public GArray<Notifier> getListeners() { return _listeners.getListeners(); }
    public void dispatchEvent(Session session, int event, int eventData, Object extra) {
        _listeners.dispatchEvent(Helpers.wrapThis(this), session, event, eventData, extra);
    }

    public boolean hasValue(long key) { return _listeners.hasValue(key); }
    public void setValue(long key, Object value) { _listeners.setValue(key, value); }
    public Object getValue(long key) { return _listeners.getValue(key); }
    public void removeValue(long key) { _listeners.removeValue(key); }
    public Enumeration<Long> getKeys() { return _listeners.getKeys(); }
    public void copyValuesFrom(Listenable src) { _listeners.copyValuesFrom(src); }

    // Heap data
    private AppContext _context;
    private ObjectCache _cache;
    private TaskQueue _taskQueue;
    private PlaceInfo _pendingSearch;
    private CommonSink _listeners;

    // Cached results are reused only within 240 of the original query's location
    private static final double MAX_CACHE_DISTANCE_METERS = 240;
}
