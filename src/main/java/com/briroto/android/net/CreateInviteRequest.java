/*
 * Sends a create-invite call for one ticket and target. The constructor copies the ticket's
 * message, access code and id, sets the task and event codes, and then calls prepare. The two
 * append methods supply the path and the extra query. Once the call is sent, onSent records the
 * target's creation time and tells the ticket's listener.
 */
package com.briroto.android.net;

import com.briroto.android.hal.Helpers;

class CreateInviteRequest extends ShareSendTask 
{
    public CreateInviteRequest(TicketInternal ticket, TicketEntry target, AppContext session)
    {
        /*-------------------*/
        /* Root Initializers */
        /*-------------------*/

        this.listener      = ticket;
        this.taskId        = 4;
        this.successEvent  = 4096;
        this.errorEvent    = 8192;
        this.failEvent     = 65536;

        /*----------------*/
        /* Child Fields  */
        /*----------------*/

        this.ticket   = ticket;
        this.target   = target;
        this.session  = session;
        this.text     = ticket.getMessage();
        this.requestId = ticket.getAccessCode();
        // These values are copied before prepare runs, so anything prepare reads from them is
        // already set.
        this.ticketId = ticket.getId();

        /*---------------*/
        /* Prepare Call */
        /*---------------*/

        prepare();
    }

    @Override
    public void appendServicePath(StringBuilder sb)
    {
        // Builds the path tickets/<ticketId>/create_invite; a null id is appended as the text
        // "null" by StringBuilder.
        sb.append("tickets/");
          sb.append(this.ticketId);
          sb.append("/create_invite");
    }
    @Override
    public void appendExtraParams(StringBuilder sb)
    {
        // The access code is sent as request_id only when it is non-empty; the leading ampersand
        // means this text joins an existing query string.
        if (!Helpers.isEmpty(this.requestId))
        {
            sb.append("&request_id=");
            sb.append(this.requestId);
        }
    }
    @Override
    public void onSent()
    {
        /*------------------------------*/
        /* Record Invite Creation Time */
        /*------------------------------*/

        PlaceStore placeStore = this.session.getPlaceStore();
        // The target's creation time goes into the place store first; the ticket's listener is
        // notified after that, with both the ticket and this target.
        placeStore.updateLastView(this.target.getCreatedTime(), false);

        /*-------------------------------------*/
        /* Notify Application of Share Target */
        /*-------------------------------------*/

        this.ticket.getListener().onTicketUpdated(this.ticket, this.target);

        // For share type 7 the group the ticket was sent to is opened, and only when the session
        // settings are enabled.
        if ( (7 == this.shareType) && this.session.getSettings().isEnabled())
        {
            this.session.getInviteManager().getGroup(this.address);
        }
    }

    private String   requestId;
    private String   ticketId;
}
