/*
 * Records which list, search or map a destination came from.
 */
package com.briroto.android.kit.send;

public enum DestinationSource
{
    UNKNOWN,
    SEARCH_LIST,
    SEARCH_MAP,
    SEARCH_LIST_RECENT,
    MAP,
    LIST_RECENT,
    SEARCH_CONTACT
}
