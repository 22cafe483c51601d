package com.briroto.android.net;

/**
 * Concrete entry type the cache creates.
 */
class CacheEntryImpl extends CacheEntry
{
    CacheEntryImpl()
    {
    }
}
