package com.briroto.android.net;

import com.briroto.android.core.GCommon;

import java.util.Hashtable;

/**
 * Evicts least recently used entries only once the list reaches capacity, then trims down to
 * trimSize, so it grows and shrinks in batches.
 */
class LruCache implements ObjectCache
{
    public LruCache(int keepNumber, int evictNumber)
    {
        // Assign parameters
        trimSize = keepNumber;
        capacity = evictNumber;

        // Initialize with one more than the capacity
        entries = new Hashtable<>(capacity + 1);
        order = new LinkedQueue<>();
    }

    //---------------------------
    // Cache
    //---------------------------
    public GCommon getObject(String id)
    {
        // Find entry at index
        CacheEntry entry = findEntry(id);
        if (null == entry)
        {
            // No entry exists in the collection
            return null;
        }

        // Move entry to front
        order.attachNode(entry.node);
        entry.node = order.addFirst(id);

        // Return the assigned value
        return entry.value;
    }

    public void putValue(String id, GCommon value)
    {
        // Look up an existing entry
        CacheEntry entry = findEntry(id);
        if (null == entry)
        {
            // Create a new entry
            entry = new CacheEntryImpl();
            entry.value = value;
            entry.node = order.addFirst(id);

            // Append to the collection and trim if we've reached capacity
            entries.put(id, entry);
            evictExcess();
        }
        else
        {
            // Replace the current entry value, move to the front
            entry.value = value;
            order.attachNode(entry.node);
            entry.node = order.addFirst(id);
        }
    }

    public void remove(String id)
    {
        // Has entry?
        CacheEntry entry = findEntry(id);
        if (null == entry)
        {
            // Does not exist
            return;
        }

        // Remove entry and its node
        entries.remove(id);
        order.attachNode(entry.node);
    }

    public void onLowMemory()
    {
        // Clear all items
        entries.clear();
        order.removeAll();
    }

    private CacheEntry findEntry(String id)
    {
        // Return entry assigned at key 'id'
        return entries.get(id);
    }
    
    private void evictExcess()
    {
        // Has excess?
        if (order.size() < capacity)
        {
            return;
        }

        // Get oldest key, remove entry
        while (order.size() > trimSize)
        {
            // The tail holds the least recently used key.
            LinkedNode<String> key = order.getTail();
            entries.remove(key.getValue());
            order.attachNode(key);
        }
    }

    // Mapping, list means
    private Hashtable<String,CacheEntry> entries;
    private LinkedList2<String> order;
    private int trimSize;
    private int capacity;
}
