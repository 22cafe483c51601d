package com.briroto.android.command;

import com.briroto.android.core.GArray;
import com.briroto.android.hal.AccountListener;
import com.briroto.android.hal.AccountSource;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.net.AppContext;

/**
 * Listens for account results once, then hands them to the phone favorites handler with the app
 * context as the first argument.
 */
class ResultDispatcher implements AccountListener
{
    public static void send(SessionCallback callback, Session session, AppContext briroto)
    {
        AccountSource request = HalFactory.createAccountSource(briroto.getContext().getContext());
        // The dispatcher keeps the source so onAccounts can read results from it and stop it.
        request.start(new ResultDispatcher(callback, session, briroto, request), briroto.getHandler());
        request.setActive(false);
    }

    public void onAccounts(AccountSource source)
    {
        // Grab results and stop the account source
        GArray results = m_request.getAccounts();
        // Stops the source before the empty check, so it stops even when nothing is forwarded.
        m_request.stop();

        // If empty, pretend this never happened
        if (null == results || results.length() == 0)
            return;

        // Forward these results to the handler
        (new PhoneFavoritesCommand2()).handle(m_callback, m_session, ArgBuilder.pair(m_briroto, results));
    }

    private ResultDispatcher(SessionCallback callback, Session session, AppContext briroto, AccountSource request)
    {
        m_callback  = callback;
        m_session   = session;
        m_briroto   = briroto;
        m_request   = request;
    }

    private SessionCallback m_callback;
    private Session         m_session;
    private AppContext      m_briroto;
    private AccountSource   m_request;
}
