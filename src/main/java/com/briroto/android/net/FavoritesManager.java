package com.briroto.android.net;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.PlatformContext;
import com.briroto.android.api.Listenable;
import com.briroto.android.api.Notifier;
import com.briroto.android.api.Session;
import com.briroto.android.api.Ticket;

import java.util.Enumeration;

/**
 * Holds the favorite tickets and a default favorite, persisted in one storage unit. Loading is
 * lazy: every accessor loads when _favorites is null, and saves are skipped until something has
 * loaded.
 */
class FavoritesManager
    implements TicketStore
{
    /**
     * Default constructor for FavoritesManager.
     */
    public FavoritesManager()
    {
        _favoriteStore = new StorageUnit();
        _listenerSupport = new CommonSink(Helpers.staticString("FavoritesManager"));
    }

    /**
     * Initialize the internal information for this service.
     *
     * @param storage The platform context to store with.
     * @param overridePath Where we should store favorites information.
     */
    public void init(PlatformContext storage, String overridePath)
    {
        // We need to save these values for future saves.
        _storage = storage;
        // Kept so the store can be reopened under the same name; init must run before any load or
        // save.
        _storageName = overridePath;

        //  Open storage for the favorites data.
        _favoriteStore.openStore(_storage, _storageName, null, Helpers.staticString("favorites_v2"));
    }

    /**
     * Attach to the parent session.
     *
     * @param session The session we're running with
     */
    public void start(Session session)
    {
        // The cast requires the session to be an AppContext; any other Session type throws
        // ClassCastException.
        AppContext appContext = (AppContext)session;
        _session = appContext;
    }

    /**
     * Stop operations.
     */
    public void stop()
    {
        // Only a loaded list is saved, so an untouched store is never overwritten with an empty
        // list.
        if (null != _favorites)
        {
            save();
        }

        _favoriteStore.stop();
        _session = null;
    }

    /**
     * Saves the favorites when going inactive.
     *
     * @param active The new state.
     */
    public void setActive(boolean active)
    {
        if (!active)
        {
            if (null != _favorites)
            {
                save();
            }
        }
    }

    /**
     * Set the default ticket/favorite
     *
     * @param defaultDestination Ticket to set as default.
     */
    public void setDefaultFavorite(Ticket defaultDestination)
    {
        if (null == _favorites)
        {
            load();
        }

        _defaultFavorite = defaultDestination;
    }

    /**
     * Fetch the default ticket/favorite for this instance.
     *
     * @return The default favorite, or null.
     */
    public Ticket getDefaultFavorite()
    {
        if (null == _favorites)
        {
            load();
        }

        return _defaultFavorite;
    }

    /**
     * Fetch the stored list of tickets.
     *
     * @return List of stored tickets.
     */
    public GArray<Ticket> getFavorites()
    {
        if (null == _favorites)
        {
            load();
        }

        return _favorites;
    }

    /**
     * Add a copy of a ticket to the front of the list of favorites.
     *
     * @param ticket Ticket to add.
     */
    public void addFavorite(Ticket ticket)
    {
        if (null == ticket)
        {
            return;
        }

        // Make sure our favorites are loaded.
        if (null == _favorites)
        {
            load();
        }

        TicketInternal tid = (TicketInternal) ticket;
        // A copy is stored, so later changes to the caller's ticket do not alter the favorite.
        tid = (TicketInternal) tid.copy();

        // Carry the name over to the stored copy.
        tid.setName(((TicketInternal) ticket).getName());

        // New favorites go to index 0, and a duplicate is inserted again rather than rejected.
        _favorites.insertElementAt(tid, 0);
        if (null != _session)
        {
            // Listeners are only notified while attached to a session; changes made before
            // attach() or after stop() are silent.
            dispatchEvent(_session, 65541, 1, tid);
        }
    }

    /**
     * Look for the specified favorite in the list.
     *
     * @param ticket The ticket to look for.
     * @return The first stored favorite equal to it, or null.
     */
    public Ticket findFavorite(Ticket ticket)
    {
        if (null == ticket)
        {
            return null;
        }

        if (null == _favorites)
        {
            load();
        }

        int i = 0, length = _favorites.length();
        for (i = 0; i < length; ++i)
        {
            Ticket fav = _favorites.elementAt(i);
            if (fav.isEqual(ticket))
            {
                return fav;
            }
        }

        return null;
    }

    /**
     * Check to see if the favorite is stored.
     *
     * @param ticket The ticket to look for.
     * @return True if it is stored.
     */
    public boolean containsFavorite(Ticket ticket)
    {
        return (null != findFavorite(ticket));
    }

    /**
     * Remove the favorite at a known location.
     *
     * @param index The offset in the array to delete.
     */
    public void removeFavoriteAt(int index)
    {
        if (null == _favorites)
        {
            load();
        }

        // Only the upper bound is checked; a negative index is passed on to removeElementAt.
        if (index >= _favorites.length())
        {
            return;
        }

        Ticket oldFavorite = _favorites.elementAt(index);
        _favorites.removeElementAt(index);
        if (null != _session)
        {
            dispatchEvent(_session, 65541, 2, oldFavorite);
        }
    }

    /**
     * Remove a specified favorite from the list.
     *
     * @param ticket Ticket to delete.
     */
    public void removeFavorite(Ticket ticket)
    {
        if (null == ticket)
        {
            return;
        }

        if (null == _favorites)
        {
            load();
        }

        // Remove every matching entry, not just the first one.
        GVector<Ticket> tsToCull = new GVector<Ticket>();
        int i = 0, length = _favorites.size();

        for (i = 0; i< length; ++i )
        {
            Ticket fav = _favorites.elementAt(i);
            if (fav.isEqual(ticket))
            {
                _favorites.removeElementAt(i);
                // Stepping i and length back after a removal rechecks the element that shifted
                // into slot i, so adjacent duplicates are all removed.
                i--;
                length--;
                tsToCull.addElement(fav);
            }
        }

        // Notifications are sent after the loop so listeners never see the list half culled.
        if (null != _session)
        {
            length = tsToCull.size();
            for (i = 0; i< length; ++i )
            {
                Ticket delTicket = tsToCull.elementAt(i);
                dispatchEvent(_session, 65541, 2, delTicket);
            }
        }
    }

    /**
     * Move one favorite to another place in the array.
     *
     * @param currentPos The starting index.
     * @param newPos The destination index.
     */
    public void moveFavorite(int currentPos, int newPos)
    {
        if (null == _favorites)
        {
            load();
        }

        int length = _favorites.length();
        // Negative positions are not rejected here. An element removed at currentPos is reinserted
        // at newPos in the shortened list; with four items, moving 0 to 3 makes it the last.
        if( length < 2 || currentPos >= length || newPos >= length || currentPos == newPos )
        {
            return;
        }

        Ticket fav = _favorites.elementAt(currentPos);
        _favorites.removeElementAt(currentPos);
        _favorites.insertElementAt(fav, newPos);

        if (null != _session)
        {
            dispatchEvent(_session, 65541, 4, null);
        }
    }

    /**
     * Load the favorites list from persistent storage.
     */
    private void load()
    {
        // The list is created before the read, so an empty or missing store still counts as loaded
        // and is not read again.
        _favorites = new GVector<Ticket>();

        GValue value = _favoriteStore.getValue();
        if (null == value)
        {
            return;
        }

        GValue data = value.getObject(Helpers.staticString("dr"));
        if (null != data)
        {
            // The default favorite is only replaced when the stored value has a "dr" entry;
            // otherwise any value already set is kept.
            TicketInternal ticket = new Ticket2(false);
            ticket.readFrom(data);
            _defaultFavorite = ticket;
        }

        // This runs right after the list was created, so it has no effect on a fresh load.
        _favorites.removeAllElements();
        data = value.getObject(Helpers.staticString("favs"));
        if (null != data)
        {
            int i = 0, length = data.size();
            for (i = 0; i< length; ++i)
            {
                GValue element = data.getObjectAt(i);
                TicketInternal ticket = new Ticket2(false);
                ticket.readFrom(element);
                _favorites.addElement(ticket);
            }
        }
    }

    /**
     * Save our favorites list to persistent storage.
     */
    public void save()
    {
        // The layout written here ("dr" for the default, "favs" for the array) must match what
        // load() reads.
        GValue store = new DataNode(2);
        if(null != _defaultFavorite)
        {
            TicketInternal defaultTicket = (TicketInternal) _defaultFavorite;
            GValue defaultFavoriteData = new DataNode(2);
            defaultTicket.writeTo(defaultFavoriteData, 0);
            store.putValue(Helpers.staticString("dr"), defaultFavoriteData);

            // Also cache the item linked to the default favorite's destination.
            PlaceItem place = (PlaceItem) _defaultFavorite.getDestination();
            if(null != place)
            {
                // Assumes the destination is a PlaceItem whose account is an AccountTicket; other
                // types throw ClassCastException.
                AccountTicket account = (AccountTicket) place.getImage();
                if( null != account && null != _session )
                {
                    _session.getImageCache().fetchImage( account, account.getUrl() );
                }
            }
        }

        int i = 0, length = _favorites.length();
        GValue data = new DataNode(1);
        for (i = 0; i < length; ++i)
        {
            TicketInternal ticket = (TicketInternal) _favorites.elementAt(i);
            GValue ds = new DataNode(2);
            ticket.writeTo(ds, 0);
            data.addObject(ds);
        }

        store.putValue(Helpers.staticString("favs"), data);

        // Save out the data.
        _favoriteStore.save(store);
    }

    /**
     * Attach a listener to the collection of favorites.
     *
     * @param listener The listener to add.
     * @return The result of the listener support.
     */
    public boolean addListener(Notifier listener)
    {
        return _listenerSupport.addListener(listener);
    }

    /**
     * Detach a listener from the collection of favorites.
     *
     * @param listener The listener to detach.
     * @return The result of the listener support.
     */
    public boolean removeListener(Notifier listener)
    {
        return _listenerSupport.removeListener(listener);
    }

    /**
     * Fetch the attached listeners.
     *
     * @return The list of listeners.
     */
    public GArray<Notifier> getListeners()

    {
        return _listenerSupport.getListeners();
    }

    /**
     * Fire a notification to all attached listeners.
     *
     * @param eventSource The source of the notification.
     * @param eventType The type of event which occurred.
     * @param substate A sub-type of event to notify.
     * @param extra Additional data to provide with event.
     */
    public void dispatchEvent(Session eventSource, int eventType, int substate, Object extra)
    {
        _listenerSupport.dispatchEvent(Helpers.wrap(this), eventSource, eventType, substate, extra);
    }

    /**
     * Check to see if there is a value set for the specified index.
     *
     * @param inIndex Index to look for.
     * @return True if there is a value.
     */
    public boolean hasValue(long inIndex)
    {
        return _listenerSupport.hasValue(inIndex);
    }

    /**
     * Set a value for the specified index.
     *
     * @param inIndex Index to set at.
     * @param inValue Value to set.
     */
    public void setValue(long inIndex, Object inValue)
    {
        _listenerSupport.setValue(inIndex, inValue);
    }

    /**
     * Fetch a value set for the specified index.
     *
     * @param inIndex Index to use.
     * @return The result of the lookup operation.
     */
    public Object getValue(long inIndex)
    {
        return _listenerSupport.getValue(inIndex);
    }

    /**
     * Remove the specified index.
     *
     * @param inIndex The index to remove.
     */
    public void removeValue(long inIndex)
    {
        _listenerSupport.removeValue(inIndex);
    }

    /**
     * Fetch all the keys currently set in this object.
     *
     * @return The list of keys.
     */
    public Enumeration<Long> getKeys()
    {
        return _listenerSupport.getKeys();
    }

    /**
     * Copy values from another object.
     *
     * @param src The source of data.
     */
    public void copyValuesFrom (Listenable src)
    {
        _listenerSupport.copyValuesFrom(src);
    }

    private CommonSink          _listenerSupport;
    private Ticket              _defaultFavorite;
    private PlatformContext     _storage;
    private String              _storageName;
    private StorageUnit         _favoriteStore;
    private AppContext          _session;
    private GVector<Ticket>     _favorites;
}
