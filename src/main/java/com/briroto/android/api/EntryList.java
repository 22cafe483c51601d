package com.briroto.android.api;

import com.briroto.android.core.GArray;

/**
 * Interface for an entry list
 *
 */
public interface EntryList extends Listenable
{
    /**
     * Add an entry
     */
    public void addEntry(Entry entry);

    /**
     * Remove an entry
     */
    public void removeEntry(Entry entry);

    /**
     * Get the list of entries
     *
     * @return the entries of this list
     */
    public GArray<Entry> getEntries();
}
