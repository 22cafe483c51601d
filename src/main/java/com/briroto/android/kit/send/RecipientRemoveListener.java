/*
 * When clicked, removes its recipient from the ticket builder's invites. It then tells the
 * added-list adapter to redraw and refreshes the fragment's tray summary.
 */
package com.briroto.android.kit.send;

import android.view.View;
import android.widget.ListView;

import com.briroto.android.api.R;

class RecipientRemoveListener implements View.OnClickListener {
    final RecipientsFragment fragment;
    Recipient recipient;

    RecipientRemoveListener(RecipientsFragment fragment, Recipient recipient) {
        this.fragment = fragment;
        this.recipient = null;
        this.recipient = recipient;
    }

    public void onClick(View v) {
        // Remove the item
        fragment.getG().getTicketBuilder().removeInvite(recipient);

        // Update the list
        ((RecipientAdapter) ((ListView) fragment.getView().findViewById(R.id.briroto_list_added)).getAdapter()).notifyDataSetChanged();

        fragment.refreshTray();
    }
}
