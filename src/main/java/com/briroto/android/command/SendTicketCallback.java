package com.briroto.android.command;

import com.briroto.android.api.ImageSource;
import com.briroto.android.api.Member;
import com.briroto.android.net.AppContext;

/**
 * Sends a member's avatar when told the image is ready.
 */
class SendTicketCallback implements TicketCallback
{
    //  ===================================================================================
    //  VARIABLES
    //  ===================================================================================

    private SessionCallback dispatcher;
    private Session context;
    private AppContext session;
    /**
     * Despite its name this field holds a Member.
     */
    private Member ticket;

    //  ===================================================================================
    //  MAIN METHODS
    //  ===================================================================================

    public SendTicketCallback(SessionCallback dispatcher, Session context, AppContext session, Member ticket)
    {
        this.context = context;
        this.dispatcher = dispatcher;
        this.session = session;
        this.ticket = ticket;
    }

    private void send()
    {
        new UserAvatarCommand2().handle(dispatcher, context, ArgBuilder.pair(session, ticket));
    }

    //  ===================================================================================
    //  INTERFACE IMPLEMENTATION OVERRIDES
    //  ===================================================================================

    @Override
    public void onTicketReady(ImageSource urlImage)
    {
        // The image argument is ignored; the send uses the stored member.
        send();
    }
}
