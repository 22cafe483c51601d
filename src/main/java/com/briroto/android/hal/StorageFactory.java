/*
 * Declares how the storage types are created: file caches, string stores and key-value stores.
 * Each is named and built from a platform context passed as Object, so the interface itself needs
 * no Android types. createFileCache and createFileCacheFallback take the same arguments, so any
 * difference between them lies in the implementation.
 */
package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

public interface StorageFactory extends GCommon
{
    /**
     * Creates a file cache.
     *
     * @param context Reference to the platform Context.
     * @param name Name of the cache
     * @param external Select external memory?
     * @return Storage package requested
     */
    FileStore createFileCache(Object context, String name, boolean external);
    
    
    /**
     * Creates a file cache.
     *
     * @param context Reference to the platform Context.
     * @param name Name of the cache
     * @param external Select external memory?
     * @return Storage package requested
     */
    FileStore createFileCacheFallback(Object context, String name, boolean external);
    
    /**
     * Creates a string store.
     *
     * @param context Reference to the platform Context.
     * @param name Name of the store
     * @return Storage package requested
     */
    StringStore createStringStore(Object context, String name);
    
    /**
     * Creates a key-value store.
     *
     * @param context Reference to the platform Context.
     * @param name Name of the store
     * @return Storage package requested
     */
    KeyValueStore createKeyValueStore(Object context, String name);    
}
