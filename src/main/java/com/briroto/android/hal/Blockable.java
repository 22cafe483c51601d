package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

/**
 *  Blockable is a generic interface for something that can be blocked and unblocked.
 */
public interface Blockable extends GCommon
{
    /**
     * Block.
     */
    void block();

    /**
     * Unblock.
     */
    void unblock();
}
