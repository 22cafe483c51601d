package com.briroto.android.hal;

import com.briroto.android.api.Ticket;
import com.briroto.android.kit.send.SendController;
import com.briroto.android.net.AppContext;

/**
 * Opens the send wizard on an existing ticket to modify it; flags are LC.SEND_WIZARD_* flags.
 */
public class TicketEditor
{
    public static boolean modifyTicket(AppContext app, Ticket ticket, int flags, TaskCallback listener)
    {
        return UiLauncher.openWizard(app, ticket, SendController.MODE_MODIFY, flags, false, listener);
    }
}
