package com.briroto.android.net;

import com.briroto.android.api.GPlace;
import com.briroto.android.api.Session;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.PlatformContext;

/**
 * Recently used places kept most recent first, persisted under "pls" and loaded lazily on first
 * access.
 */
class PlaceStore2 implements PlaceCollection
{
    // Constructors
    public PlaceStore2()
    {
    }

    @Override
    public void init(PlatformContext context, String dataPath)
    {
        // Save the params
        _storage = context;
        _dataPath = dataPath;

        // Open the file
        _store.openStore(_storage, _dataPath, null, Helpers.toKey("places_v2"));
    }

    @Override
    public void start(Session session)
    {
        _session = (AppContext)session;
    }

    @Override
    public void stop()
    {
        // Close storage
        _store.stop();
        // Dropping the session stops image preloading in add while the list stays in memory.
        _session = null;
    }

    // PlaceCollection
    @Override
    public GArray<GPlace> getPlaces()
    {
        // Check if loading needed
        if (null == _places)
        {
            // Load the places
            loadPlaces();
        }

        // Return the places
        return _places;
    }

    // PlaceCollection
    @Override
    public void add(GPlace place)
    {
        // Check for place object
        if (null == place)
        {
            // Nothing to persist
            return;
        }

        // Check if any places loaded yet
        if (null == _places)
        {
            // Preload the places now
            loadPlaces();
        }

        // Check if we already have it
        if (moveToFront(place))
        {
            // Nothing more to do
            return;
        }

        // Add to the collection
        _places.insertElementAt(place, 0);

        // And persist them to storage
        save();

        // Since this wasn't in collection, we will need to preload cache
        AccountTicket ticket = (AccountTicket)(((PlaceItem)place).getImage());
        if (null != ticket)
        {
            // Check for session
            AppContext session = _session;
            // Read once into a local so a concurrent stop() cannot null it between the check and
            // the use.
            if (null != session)
            {
                // Ask the cache to preload image
                PermissionChecker cache = session.getImageCache();
                cache.loadImage(ticket, ticket.getUrl());
            }
        }
    }

    // PlaceCollection
    @Override
    public boolean contains(GPlace place)
    {
        // Check for place objects
        if (null == place)
        {
            // Never store nulls
            return false;
        }

        // Check if any places loaded yet
        if (null == _places)
        {
            // Preload the places now
            loadPlaces();
        }

        // Check if we already have it
        int len = _places.length();
        for (int ii=0; ii<len; ++ii)
        {
            // Check if this is a match
            GPlace item = _places.elementAt(ii);
            if (item.isEqual(place))
            {
                // Match, so this is contained
                return true;
            }
        }

        // Not found
        return false;
    }

    // PlaceCollection
    @Override
    public void removeAt(int index)
    {
        // Check if any places loaded yet
        if (null == _places)
        {
            // Preload the places now
            loadPlaces();
        }

        // Check if valid
        int len = _places.length();
        // Only the upper bound is checked; a negative index reaches removeElementAt.
        if (index >= len)
        {
            // Invalid, so ignore
            return;
        }

        // Remove it
        _places.removeElementAt(index);

        // And save them
        save();
    }

    // PlaceCollection
    @Override
    public boolean moveToFront(GPlace place)
    {
        // Check for place object
        if (null == place)
        {
            // Nothing to move
            return false;
        }

        // Check if any places loaded yet
        if (null == _places)
        {
            // Preload the places now
            loadPlaces();
        }

        // Loop through all our places
        int len = _places.length();
        for (int ii=0; ii<len; ++ii)
        {
            // Check for match
            GPlace item = _places.elementAt(ii);
            if (item.isEqual(place))
            {
                // Move to front if not already
                if (0 != ii)
                {
                    // Remove, update and push to front
                    _places.removeElementAt(ii);
                    // Moving the match to index 0 keeps the list ordered by most recent use.
                    _places.insertElementAt(item, 0);

                    // And save them
                    save();
                }
                return true;
            }
        }

        // Not found
        return false;
    }

    private void loadPlaces()
    {
        // Create the place vector
        _places = new GVector<>();

        // Read the data node from disk
        GValue root = _store.getValue();
        if (null == root)
        {
            // No places, so nothing to do
            return;
        }

        // Clear the places (can start adding with no duplicates)
        _places.removeAllElements();

        // Read items
        GValue items = root.getObject(Helpers.toKey("pls"));
        if (null != items)
        {
            // We expect an array
            int count = items.size();
            for (int ii=0; ii<count; ++ii)
            {
                // Read item
                GValue item = items.getObjectAt(ii);
                PlaceItem place = new Place();
                place.readFrom(item);
                _places.addElement(place);
            }
        }
    }

    /**
     * Writes the whole list in order, keeping only the first 128 entries on disk; the in-memory
     * list is not trimmed.
     */
    public void save()
    {
        // Create collection for persisting
        GValue collection = new DataNode(2);

        // Persist at most 128 places
        int len = _places.length();
        int persistNum = len > 128 ? 128 : len;

        // Create an array for the data we are persisting
        GValue array = new DataNode(1);

        // Loop through all the places we want to write
        for (int ii=0; ii<persistNum; ++ii)
        {
            // Get the place
            PlaceItem place = (PlaceItem)_places.elementAt(ii);

            // Save to a new DataNode
            DataNode data = new DataNode(2);
            // Each place writes its own fields into a fresh object node.
            place.writeTo(data, 0);

            // Add to the array
            array.addObject(data);
        }

        // Add array to collection
        collection.putValue(Helpers.toKey("pls"), array);

        // And write entire node to the file.
        _store.save(collection);
    }

    // Private variables
    private PlatformContext _storage;
    private StorageUnit _store = new StorageUnit();
    private AppContext _session;
    private GVector<GPlace> _places;
    private String _dataPath;
}
