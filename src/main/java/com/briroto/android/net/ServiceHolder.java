package com.briroto.android.net;

import com.briroto.android.core.GCommon;

//-------------------------------------------------------------------------------------------------
// SERVICE HOLDER
//-------------------------------------------------------------------------------------------------

/**
 * Private class holding a reference to the application context.
 */
class ServiceHolder implements GCommon
{
    /**
     * Holds only the application context; nothing here reads it back.
     */
    public ServiceHolder(AppContext context)
    {
        // Keep track of our context.
        m_context = context;
    }

    //--------------------------------------------------------------------------------------------

    /**
     * Application context.
     */
    private AppContext m_context;
}
