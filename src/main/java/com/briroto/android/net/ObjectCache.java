package com.briroto.android.net;

import com.briroto.android.core.GCommon;

/**
 * ObjectCache interface.
 */
public interface ObjectCache extends GCommon
{
    /**
     * Get an object from the cache.
     * 
     * @param url url key to get
     * 
     * @return object from cache
     */
    public GCommon getObject(String url);

    /**
     * Put object into the cache.
     * 
     * @param url url key to put into
     * @param object object value to store
     */
    public void putValue(String url, GCommon object);
    
    /**
     * Remove the key for the given url from the cache.
     * 
     * @param url url
     */
    public void remove(String url);
    
    /**
     * Call to indicate there is low memory.
     */
    public void onLowMemory();
}
