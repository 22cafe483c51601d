package com.briroto.android.api;

import com.briroto.android.core.GArray;

import java.util.Enumeration;

/**
 * Interface which indicates that an object will notify registered parties when its
 * state or associated state changes.
 *
 */
public interface Listenable extends Notifier
{
    /**
     * Add a listener.
     *
     * @param listener Listener to add.
     */
    public boolean addListener(Notifier listener);

    /**
     * Unregister a previously registered listener.
     *
     * @param listener Registered listener to be unregistered.
     */
    public boolean removeListener(Notifier listener);

    /**
     * Returns all the listeners who have registered for updates from this item.
     *
     * @return GArray of listeners
     */
    public GArray<Notifier> getListeners();

    /**
     * Determine if the given key exists.
     *
     * @return Value indicating whether or not the key exists.
     */
    public boolean hasValue(long key);

    /**
     * Store a value associated with an attribute.
     *
     * @param  attr  Attribute.
     * @param  obj   Value associated with attribute.
     */
    public void setValue(long attr, Object obj);

    /**
     * Retrieve a value associated with an attribute.
     *
     * @param  attr  Attribute.
     */
    public Object getValue(long attr);

    /**
     * Remove a value associated with an attribute.
     *
     * @param  attr  Attribute.
     */
    public void removeValue(long attr);

    /**
     * Gets an enumeration object to iterate over all keys.
     *
     * @return the enumeration object
     */
    public Enumeration<Long> getKeys();

    /**
     * Hook to dispatch events from any generic listening object to this instance.
     *
     * @param sender Generic listenable object.
     */
    public void copyValuesFrom(Listenable sender);
}
