package com.briroto.android.net;

import com.briroto.android.api.Ticket;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.Clock;
import com.briroto.android.hal.Helpers;

/**
 * Refreshes invites on tickets in state 16, then reschedules itself every 5 seconds for as long as
 * the session is started.
 */
class InviteUpdateTask implements Runnable
{
    public InviteUpdateTask(AppContext session)
    {
        mSession = session;
    }

    @Override
    public void run()
    {
        // Once the session stops, the task returns without rescheduling, which ends the loop.
        if (!mSession.isStarted()) {
            return;
        }

        long now = Clock.getTime();

        // Iterate tickets in state 16 and refresh their invites
        GArray tickets = mSession.getPlaceStore().getTickets();
        for (int i = 0, tlen = tickets.length(); i < tlen; ++i) {
            // Get next ticket to check
            Ticket ticket = (Ticket)tickets.at(i);

            if (16 != ticket.getState()) {
                continue;
            }

            // Iterate invite entries and refresh them
            GArray invites = ticket.getInvites();
            for (int j = 0, ilen = invites.length(); j < ilen; ++j) {
                ((TicketEntry)invites.at(j)).refresh(now);
            }
        }

        // Run again in 5 seconds
        mSession.getHandler().postDelayed(Helpers.identify(this), 5000L);
    }

    private AppContext      mSession;
}
