package com.briroto.android.net;

import com.briroto.android.api.Ticket;
import com.briroto.android.api.Briroto;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;

/*package*/ class SetVisibilityRequest extends BaseRequest
{
    private TicketInternal m_ticket;
    private String m_location;
    private String m_context;
    private ResponseStatusHandler m_response;
    private AppContext m_context2;

    public SetVisibilityRequest(AppContext context, Ticket primaryTicket, GValue settings)
    {
        m_context2 = context;
        m_ticket = (TicketInternal)primaryTicket;
        m_location = settings.getString(Briroto.getVisibilityTypeKey());
        m_context = settings.getString(Briroto.getVisibilityContextKey());
        m_response = new ResponseStatusHandler();
        parser = m_response;
    }

    public boolean appendPath(StringBuilder builder)
    {
        // tickets/123/set_visibility?location=someone
        builder.append("tickets/");
        builder.append(m_ticket.getId());
        builder.append("/set_visibility?location=");
        // Location is added as given, unlike context, which is URL-encoded.
        builder.append(m_location);
        if (m_context != null)
        {
            builder.append("&context=");
            builder.append(Helpers.urlEncode(m_context));
        }
        return true;
    }

    @Override
    public int getRequestType()
    {
        return 2;
    }

    /**
     * Depends on the parser having set status; a fresh handler after cancel may have none.
     */
    public boolean handleResponse()
    {
        if (m_response.label.equals("ok"))
        {
            return true;
        }
        return false;
    }

    /**
     * Cancel swaps in a fresh handler so any earlier response is discarded.
     */
    public void cancel()
    {
        m_response = new ResponseStatusHandler();
        parser = m_response;
    }
}
