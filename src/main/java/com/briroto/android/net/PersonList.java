/*
 * Holds the results of a person search for a fixed query and type mask. setTickets stores the
 * people to search and queues a background search task, aborting any earlier one. The task later
 * hands its result vector and count back through setResults and fires an event. The listener and
 * key-value methods all delegate to one sink.
 */
package com.briroto.android.net;

import com.briroto.android.api.Listenable;
import com.briroto.android.api.Notifier;
import com.briroto.android.api.Session;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

class PersonList implements TicketSet {

    // Constructor
    public PersonList(AppContext context, TaskQueue taskQueue, String query, int typeMask) {
        _context = context;
        _taskQueue = taskQueue;
        _query = query;
        _typeMask = typeMask;
        _results = new GVector<PersonEntry>();
        _resultCount = 0;
        _listeners = new CommonSink(Helpers.staticString("PersonList"));
    }

    // TicketSet overrides
    public GArray<PersonEntry> getTickets() { return _results; }
    /**
     * The count is whatever the search task reports through setResults, which need not equal the
     * length of getTickets.
     */
    public int getCount() { return _resultCount; }

    public void setTickets(GVector<PersonEntry> people) {
        // Halt any search currently in progress, store set to search
        if (null != _searchTask) {
            // The earlier task is aborted before its reference is overwritten, because once the
            // field is replaced abort() can no longer reach it.
            _searchTask.abort();
        }
        _people = people;

        // Kick off the new person search task
        _searchTask = new PersonSearchTask(_context, Helpers.wrapThis(this), _people, _query, _typeMask);
        _taskQueue.addTask(_searchTask);
    }

    public void abort() {
        // Halt any search currently in progress
        if (null != _searchTask) {
            _searchTask.abort();
            // Clearing the reference means a later abort has no task to stop.
            _searchTask = null;
        }
    }

    public void setResults(GVector<PersonEntry> data, int count) {
        _results = data;
        _resultCount = count;
    }

    // Listenable overrides
    public boolean addListener(Notifier listener) { return _listeners.addListener(listener); }
    public boolean removeListener(Notifier listener) { return _listeners.removeListener(listener); }
    public GArray<Notifier> getListeners() { return _listeners.getListeners(); }
    public void dispatchEvent(Session session, int event, int eventData, Object extra)
    {
        // Events go out with this list as their source, so listeners can read the results from it.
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
    private TaskQueue _taskQueue;
    private String _query;
    private int _typeMask;
    private GVector<PersonEntry> _results;
    private int _resultCount;
    private CommonSink _listeners;
    private GVector<PersonEntry> _people;
    private StateTask _searchTask;
}
