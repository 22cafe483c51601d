package com.briroto.android.net;

/**
 * ShareRequestHandler class.
 */
class ShareRequestHandler extends BatchRequest2
{
    /**
     * Returns the delay applied to this request.
     * 
     * @return delay value
     */
    public static double getDelay()
    {
        // Fixed delay of 2.5 applied to every request of this kind.
        return 2.5;
    }

    /**
     * Public constructor.
     * 
     * @param context app context instance
     * @param batch batch request
     */
    public ShareRequestHandler(AppContext context, BatchRequest batch)
    {
        super(context, batch);
        // Needs the ticket status URL available at construction.
        _baseUrl = context.getTicketStatus().getBaseUrl();
        config.setMultiplier(getDelay());
    }
}
