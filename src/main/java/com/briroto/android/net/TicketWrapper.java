/*
 * Adapts a Ticket to the InviteTicket interface, either wrapping an existing one or creating one
 * through BrirotoFactory. The getters forward to the ticket, while modify and addInvite check
 * their conditions before forwarding. Invites are exposed as a lazily built mapped array whose
 * elements are InviteAdapter wrappers. The wrappers are cached one per base invite, so repeated
 * lookups return the same wrapper.
 */
package com.briroto.android.net;

import com.briroto.android.api.GPlace;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.Invite2;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.TicketEditor;
import com.briroto.android.lite.GInviteLite;

import java.util.Hashtable;

class TicketWrapper implements InviteTicket 
{
    public TicketWrapper(Ticket base)
    {
        this.ticket = base;
        this.inviteCache = new Hashtable<Invite2, GInviteLite>();
    }

    public TicketWrapper(int durationInSeconds, String message, GPlace location)
    {
        this.ticket = BrirotoFactory.createTicket(durationInSeconds, message, location);
        this.inviteCache = new Hashtable<Invite2, GInviteLite>();
    }

    public long getStartTime()
    {
        return this.ticket.getStartTime();
    }

    public long getExpireTime()
    {
        return this.ticket.getExpireTime();
    }

    public String getMessage()
    {
        return this.ticket.getMessage();
    }

    public GPlace getDestination()
    {
        return this.ticket.getDestination();
    }

    public void add15Minutes()
    {
        // 900000 is 15 × 60 × 1000, matching the fifteen minutes of the method name when counted
        // in milliseconds.
        this.ticket.extendDuration(900000);
    }

    public boolean modify(int flags)
    {
        // Only a ticket in state 16 can be modified; every other state returns false before any
        // other check.
        if (16 != this.ticket.getState()) 
        {
            return false;
        }

        // Determine if ticket can be modified
        AppContext app = ((TicketInternal)this.ticket).getBriroto();
        // The cast expects the wrapped ticket to be a TicketInternal; a missing or stopped app
        // also returns false.
        if (app == null || !app.isStarted())
        {
            return false;
        }

        TicketCancelCallback myListener = new TicketCancelCallback(Helpers.wrapThis(this), app);
        return TicketEditor.modifyTicket(app, this.ticket, flags, myListener);
    }

    public void expire()
    {
        // Expiring calls the ticket's modify with 0 and with no message or destination.
        this.ticket.modify(0, (String) null, (GPlace) null);
    }

    public boolean addInvite(int type, String name, String value) 
    {
        switch (type)
        {
            // Types 2 and 3 need a non-empty value, type 6 accepts any value, and every other type
            // is rejected before the factory is called.
            case 2:
            {
                if (Helpers.isEmpty(value))
                {
                    return false;
                }
                break;
            }
            case 3:
            {
                if (Helpers.isEmpty(value))
                {
                    return false;
                }
                break;
            }
            case 6:
            {
                break;
            }
            default:
            {
                return false;
            }
        }

        Invite2 invite = BrirotoFactory.createInvite(type, name, value);
        // The factory can still return null, which is reported as false.
        if (null == invite) 
        {
            return false;
        }

        return this.ticket.addInvite(invite);
    }

    public GArray<GInviteLite> getInvites() 
    {
        if (this.invites == null) 
        {
            // Built lazily over the ticket's invite list; elements are wrapped through convert.
            this.invites = new MappedArray<Invite2, GInviteLite>(this.ticket.getInvites(), Helpers.wrapThis(this));
        }
        return this.invites;
    }

    public Ticket getTicket() 
    {
        return this.ticket;
    }

    public GInviteLite getInviteWrapper(Invite2 base)
    {
        // The lookup uses the base invite's equals and hashCode; Hashtable throws
        // NullPointerException for a null base.
        GInviteLite invite = this.inviteCache.get(base);
        if (invite == null) 
        {
            invite = new InviteAdapter(base);
            this.inviteCache.put(base, invite);
        }
        return invite;
    }

    public GInviteLite convert(Invite2 base)
    {
        return getInviteWrapper(base);
    }

    private Ticket ticket;
    private GArray<GInviteLite> invites;
    private Hashtable<Invite2, GInviteLite> inviteCache;
}
