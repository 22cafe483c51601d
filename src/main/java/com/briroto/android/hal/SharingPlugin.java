/*
 * Listens to session, self-member and avatar events and turns certain event and code combinations
 * into send calls with state 1 or 2. start registers a wrapped listener on all three sources and
 * then calls onStart; stop calls onStop and then removes them. send, onStart and onStop do nothing
 * here. Every send goes through sendIfActive, which skips it until the self member has an id.
 */
package com.briroto.android.hal;

import com.briroto.android.api.Notifier;
import com.briroto.android.api.Session;
import com.briroto.android.api.Member;
import com.briroto.android.api.Ticket;

class SharingPlugin implements Notifier, ActivityTracker
{
    protected Session         session;
    /**
     * Self member taken from the session's group set in start; stop leaves it set.
     */
    protected Member          shareState;

    public SharingPlugin()
    {
    }

    @Override
    public void start(Session session)
    {
        // Setup and start up sharing plugin.
        this.session = session;
        
        Notifier notifier = Helpers.wrap(this);
        this.session.addListener(notifier);
        this.shareState = this.session.getGroupSet().getSelf();
        this.shareState.addListener(notifier);
        this.shareState.getAvatar().addListener(notifier);
        
        this.onStart();
    }

    @Override
    public void stop()
    {
        // Shut down and clean up sharing plugin.
        this.onStop();
        
        Notifier notifier = Helpers.wrap(this);
        this.session.removeListener(notifier);
        this.shareState.removeListener(notifier);
        this.shareState.getAvatar().removeListener(notifier);
        // Only session is cleared; start fetches shareState again.
        this.session = null;
    }

    @Override
    public void setActive(boolean flag)
    {
        // Not supported.
    }

    public void onStart()
    {
    }

    public void onStop()
    {
    }
    
    public void send(int to_state)
    {
    }
    
    protected void sendIfActive(int requested_state)
    {
        // If we don't have an id yet, the state is irrelevant
        if(null == this.shareState.getId())
        {
            // Nothing is sent until the self member has an id.
            return;
        }
        send(requested_state);
    }

    @Override
    public void dispatchEvent(Session session, int event_id, int code, Object extra)
    {
        switch (event_id)
        {
        // Bits are tested in order and the first two branches break, so a code of 0x20080 only
        // removes the session listener and ignores the ticket bit.
        case 1:
        {
            if(0 != (code & 0x80))
            {
                session.removeListener(Helpers.wrap(this));
                break;
            }
            if(0 != (code & 0x20000))
            {
                Ticket ticket = (Ticket)extra;
                // A remote ticket with state bit 0x10 or 0x02 set triggers a send of 2; the ticket
                // is subscribed to in either case.
                if(!ticket.isLocal() && (0 != (ticket.getState() & 0x12)))
                {
                    sendIfActive(2);
                }
                ticket.addListener(Helpers.wrap(this));
                break;
            }
            if(0 != (code & 0x40000))
            {
                Ticket ticket = (Ticket)extra;
                // A removed ticket triggers a send of 2 only while the session is started, and is
                // then unsubscribed.
                if(session.isStarted())
                {
                    sendIfActive(2);
                }
                ticket.removeListener(Helpers.wrap(this));
            }
            break;
        }
        case 3:
        {
            // Events 3 and 7 both send 1 when bit 1 of code is set.
            if(0 != (code & 1))
            {
                sendIfActive(1);
            }
            break;
        }
        case 4:
        {
            // extra is cast before any bit test, so event 4 expects a Ticket. The two tests are
            // independent: a remote ticket with both 0x10 and 0x1000000 set sends 2 twice.
            Ticket ticket = (Ticket)extra;
            
            if(0 != (code & 0x10) && !ticket.isLocal())
            {
                sendIfActive(2);
            }
            
            if(0 != (code & 0x1000000) && !ticket.isLocal())
            {
                sendIfActive(2);
            }
            break;
        }
        case 7:
        {
            if(0 != (code & 1))
            {
                sendIfActive(1);
            }
            break;
        }
		default:
			break;
        }
    }
}
