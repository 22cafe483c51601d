package com.briroto.android.command;

import com.briroto.android.api.ImageSource;
import com.briroto.android.api.Member;
import com.briroto.android.net.AppContext;

/**
 * Holds the session and member from the snapshot request so the reply can be sent once the image
 * is ready.
 */
class SnapshotCallback implements TicketCallback
{
    public SnapshotCallback(SessionCallback dispatcher, Session session, AppContext briroto, Member user)
    {
        m_dispatcher = dispatcher;
        m_session = session;
        m_briroto = briroto;
        m_user = user;
    }

    public void onTicketReady(ImageSource avatar)
    {
        sendResult(avatar);
    }

    private void sendResult(ImageSource avatar)
    {
        // A fresh command instance is built for each reply; it receives the context, member and
        // image as a triple.
        UserSnapshotCommand2 cmd2 = new UserSnapshotCommand2();
        cmd2.handle(m_dispatcher, m_session, ArgBuilder.triple(m_briroto, m_user, avatar));
    }

    private SessionCallback m_dispatcher;
    private Session m_session;
    private AppContext m_briroto;
    private Member m_user;
}
