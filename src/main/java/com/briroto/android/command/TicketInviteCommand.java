/*
 * Specializes RequestInviteCommand for ticket invites. It supplies the name, the event code 8192,
 * and hooks that read the source code from the ticket's subtitle and write it through
 * setPhoneNumber.
 */
package com.briroto.android.command;

import com.briroto.android.hal.Helpers;
import com.briroto.android.net.TicketInternal;

class TicketInviteCommand extends RequestInviteCommand {

    public static String name() {
        return Helpers.key("ticket_invite");
    }

    @Override
    public String getName() {
        return name();
    }

    @Override
    protected int eventCode() {
        return 8192;
    }

    @Override
    protected String readSourceCode(TicketInternal ticket) {
        return ticket.getSubtitle();
    }

    @Override
    protected void writeSourceCode(TicketInternal ticket, String code) {
        ticket.setPhoneNumber(code);
    }
}
