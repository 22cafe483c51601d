/*
 * Ticker notification for a received group invitation, built from two string resources and slot
 * two. BrirotoNotifier keeps at most one at a time.
 */
package com.briroto.android.ui;

import com.briroto.android.api.R;

class InvitationNotification extends TickerNotification
{
    InvitationNotification(final BrirotoNotifier notifier)
    {
        super(notifier, notifier.service.getString(R.string.group_invitation_was_received), notifier.service.getString(R.string.click_to_view), BrirotoNotifier.SLOT_TWO);
        this.notifier = notifier;
    }

    final BrirotoNotifier notifier;

}
