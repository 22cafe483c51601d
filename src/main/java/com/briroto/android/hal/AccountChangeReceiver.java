/*
 * Bridges the broadcast system to AccountChangeProvider by handing every received intent, whatever
 * its action, to the owner's handleBroadcast, which does all filtering.
 */
package com.briroto.android.hal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for handling external change events.
 */
class
AccountChangeReceiver
    extends BroadcastReceiver
{
    /*package*/ final AccountChangeProvider owner;

    /**
     * Creates the receiver for the given provider.
     *
     */
    /*package*/ AccountChangeReceiver(
        AccountChangeProvider owner)
    {
        this.owner = owner;
    }

    /**
     * Called when the receiver method is invoked.
     *
     */
    public void
    onReceive(
        Context context,
        Intent intent
        )
    {
            owner.handleBroadcast(intent);
    }
}
