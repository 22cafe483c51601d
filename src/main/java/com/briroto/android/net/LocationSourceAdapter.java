package com.briroto.android.net;

/**
 * Adds no members to LocationSource2.
 */
interface LocationSourceAdapter extends LocationSource2
{
}
