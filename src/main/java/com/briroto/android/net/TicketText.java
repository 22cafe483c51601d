package com.briroto.android.net;

import com.briroto.android.api.Ticket;
import com.briroto.android.hal.Helpers;

/**
 * Fills a ticket's values into a text with the tokens that share intents use (TicketRepository):
 * %MESSAGE% and %CODE% (the ticket's code), raw, not encoded; a missing value leaves an empty
 * string. A null text gives null.
 */
class TicketText
{
    public static String format(Ticket ticket, String text)
    {
        if ((null == text) || (null == ticket) || (text.indexOf('%') < 0)) {
            return text;
        }
        String message = Helpers.safeString(ticket.getMessage());
        text = text.replace(Helpers.staticString("%MESSAGE%"), message);
        String code = Helpers.safeString(ticket.getSubtitle());
        return text.replace(Helpers.staticString("%CODE%"), code);
    }
}
