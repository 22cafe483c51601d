/*
 * Hands active tickets off to a provider-ready condition on the ticket-status queue. start scans
 * the history's tickets. An active ticket with an id is handed off at once, while one without an
 * id waits in a pending list with this object registered as its listener. dispatchEvent hands off
 * a pending ticket once it reports an id and drops pending tickets that are removed. stop
 * unregisters from every pending ticket.
 */
package com.briroto.android.net;

import com.briroto.android.api.Session;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

public class ProviderTicketDetector implements ActivityTimer
{
    public ProviderTicketDetector(AppContext host, GValue extras, String clientId, String clientName)
    {
        this.host       = host;
        this.extras     = extras;
        this.clientId   = clientId;
        this.clientName = clientName;
        this.pendingTickets = new GVector<Ticket>();
    }

    public void start()
    {
        GArray tickets = this.host.getHistoryManager().getTickets();
        int count = tickets.length();

        for (int ii = 0;ii < count;ii++)
        {
            processTicket((Ticket) tickets.at(ii));
        }
    }

    public void stop()
    {
        while (this.pendingTickets.size() > 0)
        {
            // removePending drops element 0 on each pass, so the loop ends once every pending
            // ticket is released.
            removePending(this.pendingTickets.elementAt(0));
        }
    }

    public void handoffCore(TicketInternal ticket)
    {
        DiagLog.log(1, "[ProviderTicketDetector.handoffCore]");

        // Each hand-off enqueues a fresh condition carrying the client id, name and extras given
        // to the constructor.
        this.host.getTicketStatus().enqueue(new ProviderReadyCondition(this.host, ticket, this.clientId, this.extras, this.clientName), true);
    }

    private void processTicket(Ticket ticket)
    {
        final TicketInternal ticketCore = (TicketInternal)ticket;
        // Inactive tickets are skipped entirely: they are neither handed off nor kept pending.
        if (!ticketCore.isActive())
        {
            return;
        }

        String id = ticketCore.getId();
        if (null == id)
        {
            addPending(ticketCore);
        }
        else
        {
            handoffCore(ticketCore);
        }
    }

    private void addPending(Ticket ticket)
    {
        this.pendingTickets.addElement(ticket);
        ticket.addListener(Helpers.wrapThis(this));
    }

    private void removePending(Ticket ticket)
    {
        this.pendingTickets.removeElement(ticket);
        ticket.removeListener(Helpers.wrapThis(this));
    }

    private void completePending(final Ticket ticket)
    {
        handoffCore((TicketInternal)ticket);
        removePending(ticket);
    }

    public void dispatchEvent(Session session, int type, int code, Object data)
    {
        // Session and ticket list changes
        if (1 == type)
        {
            // The bits are tested in order and only the first match acts; for example, code
            // 0x20080 only registers with the history manager.
            if (0 != (code & 0x80))
            {
                session.getHistoryManager().addListener(Helpers.wrapThis(this));
            }
            else if (0 != (code & 0x20000))
            {
                processTicket((Ticket) data);
            }
            else if (0 != (code & 0x40000))
            {
                removePending((Ticket) data);
            }
        }

        // Ticket events
        if (4 == type)
        {
            // Bit 1 on a ticket event completes a pending ticket: it is handed off first and only
            // then removed from the pending list.
            if (0 != (code & 1))
            {
                // Hand off the ticket now that it has an id
                completePending((Ticket) data);
            }
            else if (0 != (code & 2))
            {
                removePending((Ticket) data);
            }
        }
    }

    protected AppContext   host;
    protected GValue       extras;
    private   String       clientId;
    private   String       clientName;
    private   GVector<Ticket> pendingTickets;
}
