package com.briroto.android.net;

import com.briroto.android.hal.BitmapDrawable2;

/**
 * Stores the bitmap locally under the fixed self URL and records it on the ticket. Success is
 * reported as finish(stored, false).
 */
class ShareUrlTask extends AsyncTask
{
    public ShareUrlTask(ShareController parent, AppContext session, AccountTicket ticket, BitmapDrawable2 request, String token)
    {
        m_session = session;
        m_cache = session.getShareChecker();
        m_ticket = ticket;
        m_request = request;
        m_token = token;
        m_token_key = ShareController.getSelfUrl();
        m_stored = false;

        // Stash the bitmap in the in-memory cache under the self URL.
        m_cache.getMemoryCache().putValue(m_token_key, m_request);
    }

    @Override
    public boolean isBackground()
    {
        return true;
    }

    @Override
    public void execute()
    {
        // Replace any previous entry with the bitmap and flush the cache.
        m_cache.removeImage(m_token_key);
        m_stored = m_cache.storeImage(m_token_key, m_request, true);
        m_cache.saveIndex();
    }

    @Override
    public void onComplete()
    {
        // Do nothing once the session has been stopped.
        if (!m_session.isStarted())
        {
            return;
        }

        // If the bitmap was stored, update the ticket with the self URL,
        // the hash and the bitmap.
        if (m_stored)
        {
            m_ticket.setUrl(m_token_key);
            m_ticket.setTag(m_token);
            m_ticket.setImage(m_request);
        }

        // Let the controller finish the operation.
        m_session.getShareController().finish(m_stored, false);
    }

    private AppContext m_session;
    private ShareChecker m_cache;
    private AccountTicket m_ticket;
    private BitmapDrawable2 m_request;
    private String m_token;
    private String m_token_key;
    private boolean m_stored;
};
