package com.briroto.android.net;

class TicketsFetchRequest extends BaseRequest
{
    public TicketsFetchRequest(AppContext context, boolean restoreHistory, boolean invites, long minEndTime)
    {
        // save params
        m_context = context;
        m_restoreHistory = restoreHistory;
        m_includeInvites = invites;
        // Sibling support is captured when the request is built; later config changes do not
        // affect it.
        m_includeSiblings = m_context.isRestoreEnabled();
        m_minEndTime = minEndTime;

        // create response handler and attach to parser
        m_response = new TicketsFetchHandler();
        parser = m_response;
    }

    public boolean appendPath(StringBuilder path)
    {
        boolean params = false;

        // users/self/tickets
        path.append("users/self/tickets");

        // if requesting invites
        if (m_includeInvites)
        {
            // include invites and extended properties
            path.append("?invites=true&properties=true");
            params = true;
        }

        // unless history is restored, request active tickets only
        if (!m_restoreHistory)
        {
            // either first or another param
            path.append((params) ? '&' : '?');

            path.append("state=active");
            params = true;
        }

        // if siblings are requested
        if (m_includeSiblings)
        {
            // either first or another param
            path.append((params) ? '&' : '?');

            path.append("siblings=true");
            params = true;
        }

        // if a minimum time has been requested
        if (m_minEndTime > 0)
        {
            // either first or another param
            path.append((params) ? '&' : '?');

            // add time and indicate more params available
            path.append("min_end_time=");
            path.append(m_minEndTime);
            params = true;
        }

        // indicate if parameters are available
        return params;
    }

    public boolean handleResponse()
    {
        // check for success
        String result = m_response.label;
        if (result.equals("ok"))
        {
            // pass the result to the ticket store
            m_response.result.lastSync = m_minEndTime;
            PlaceStore cache = m_context.getPlaceStore();
            cache.applySync(m_response.result);
            return true;
        }

        return false;
    }

    public void cancel()
    {
        // clear the response to free memory and disable parsing
        m_response = new TicketsFetchHandler();
        parser = m_response;
    }

    private AppContext m_context;
    private boolean m_restoreHistory;
    private boolean m_includeInvites;
    private boolean m_includeSiblings;
    private long m_minEndTime;

    private TicketsFetchHandler m_response;
}
