package com.briroto.android.net;

import com.briroto.android.core.GCommon;

/**
 * Pairs a cached value with its node in the recency list.
 */
class CacheEntry implements GCommon
{
    public GCommon value;
    public LinkedNode<String> node;
}
