/*
 * Adapts a central AppContext session to the GBrirotoLite interface. start attaches to the
 * platform, registers a LiteEventListener, sets the build name and flags, and starts the session.
 * Only if the session then reports started does it wrap the history tickets through
 * LiteTicketMapper and begin loading the self avatar. Most setters and queries do nothing or
 * return false until start succeeds, and stop removes the listener and the ticket wrapper. Because
 * m_initialized is never cleared, a stopped instance cannot be started again. Lite listeners are
 * kept by a ListenerManager built on the session's handler.
 */
package com.briroto.android.net;

import com.briroto.android.api.Member;
import com.briroto.android.api.ImageSource;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GroupSet;
import com.briroto.android.api.Notifier;
import com.briroto.android.api.Session;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.UiLauncher;
import com.briroto.android.lite.GBrirotoLite;
import com.briroto.android.lite.GListenerLite;
import com.briroto.android.lite.GTicketLite;

//  BrirotoLite session hooked up to central BrirotoImpl instance
class BrirotoLiteImpl implements GBrirotoLite
{
    /************
     * INTERNAL *
     ************/

    public BrirotoLiteImpl(Session briroto)
    {
        m_briroto = (AppContext) briroto;
        m_listenerSet = new ListenerManager(m_briroto.getHandler());
    }

    /**************
     * PROPRIETARY *
     ***************/

    public boolean hasShownIntro()
    {
        // True once the stored intro version is 1 or more; a stored 0 gives false.
        return (m_briroto.getConfig().getStore().getLong(AppDefaults.getIntroVersionKey()) >= 1);
    }
    public void markIntroShown()
    {
        TicketSession ticketSession = m_briroto.getConfig();
        ticketSession.getStore().put(AppDefaults.getIntroVersionKey(), 1L);
        // save persists the store change made on the line above.
        ticketSession.save();
    }

    /**************
     * BRIROTO LITE *
     ***************/

    @Override
    public void start()
    {
        if (m_initialized)
        {
            return;
        }

        m_briroto.attachToPlatform();

        m_brirotoListener = new LiteEventListener(Helpers.wrapThis(this));
        m_briroto.addListener(m_brirotoListener);
        m_briroto.setBuildName(AppDefaults.getLiteKey());
        m_briroto.setFlags(2);
        m_briroto.start();

        //  If we are still not active, clean up the listener
        if (!m_briroto.isStarted())
        {
            m_briroto.removeListener(m_brirotoListener);
            m_brirotoListener = null;
            return;
        }

        //  Create tickets array wrapper for iterator
        GArray<Ticket> tickets = m_briroto.getHistoryManager().getTickets();
        // getTickets exposes the history tickets as GTicketLite objects through this wrapper and
        // LiteTicketMapper.
        m_tickets = new MappedArray<Ticket, GTicketLite>(tickets, new LiteTicketMapper(this));
        
        Member account = m_briroto.getGroupSet().getSelf();
        account.getAvatar().load();

        // Both flags are set last, so a start that fails earlier leaves neither set.
        m_started = true;
        m_initialized = true;
    }

    @Override
    public void stop()
    {
        if (!m_started)
        {
            return;
        }

        m_started = false;
        // m_stopped is never cleared, so after stop allowSpeedSharing is ignored and
        // isSharingSpeed returns false for good.
        m_stopped = true;

        //  Stop the BrirotoManager
        m_briroto.stop();

        //  Cleanup
        m_tickets = null;

        //  Remove callback notification
        m_briroto.removeListener(m_brirotoListener);
        m_brirotoListener = null;
    }

    @Override
    public void setActive(boolean active)
    {
        if (!m_started)
        {
            return;
        }

        m_briroto.setActive(active);
    }

    @Override
    public boolean isSynced()
    {
        if (!m_started)
        {
            return false;
        }

        return (m_briroto.getHistoryManager().isSynced());
    }

    @Override
    public void setNickname(String value)
    {
        if (!m_started || Helpers.isEmpty(value))
        {
            return;
        }

        Member account = m_briroto.getGroupSet().getSelf();
        account.setNickname(value);
    }

    @Override
    public void setAvatar(GDrawable avatar)
    {
        if (!m_started || null == avatar)
        {
            return;
        }

        Member account = m_briroto.getGroupSet().getSelf();
        account.setAvatar(avatar);
    }

    @Override
    public void setAvatar(String url, int cache_for)
    {
        if (!m_started || Helpers.isEmpty(url))
        {
            return;
        }

        //  Remote image
        if (0 == url.indexOf("http", 0))
        {
            AccountTicket ticket = (AccountTicket) BrirotoFactory.createImage(null);
            ticket.setMaxAttempts(0);
            ticket.setLoader(m_briroto.getImageCache());
            ticket.setUrl(url);
            // The avatar is not applied here: AvatarLoadListener sets it when the image reaches
            // state 2 and then detaches.
            ticket.addListener(new AvatarLoadListener(this));
            ticket.load();
        }
        //  Local image
        else
        {
            GroupSet group = m_briroto.getGroupSet();
            if (null == group)
            {
                return;
            }
            // cache_for is used only for local drawables; the remote branch ignores it.
            GDrawable image = GFactory.createDrawable(url, cache_for);
            if (null == image)
            {
                return;
            }
            
            Member account = group.getSelf();
            account.setAvatar(image);
        }
    }

    @Override
    public String getNickname()
    {
        // Unlike the setters, the getters do not check m_started and return null only when there
        // is no group set.
        GroupSet group = m_briroto.getGroupSet();
        return (null != group) ? group.getSelf().getNickname() : null;
    }

    @Override
    public GDrawable getAvatar()
    {
        GroupSet group = m_briroto.getGroupSet();
        return (null != group) ? group.getSelf().getAvatar().getDrawable() : null;
    }

    @Override
    public int isAvatarSet()
    {
        // Returns -1 when the session is not started and 2 when the self avatar has a URL;
        // otherwise it returns 1 if history is synced and -1 if not.
        if (!m_briroto.isStarted())
        {
            return -1;
        }

        ImageSource source = m_briroto.getGroupSet().getSelf().getAvatar();
        return (null != source.getUrl()) ? 2 : 
               ((m_briroto.getHistoryManager().isSynced()) ? 1 : -1);
    }

    @Override
    public void enableIntroScreen(boolean enabled)
    {
        m_intro = enabled;
    }

    @Override
    public boolean isIntroScreenEnabled()
    {
        return m_intro;
    }

    /**********
     * ADVANCED *
     ************/

    @Override
    public void allowSpeedSharing(boolean allow)
    {
        if (m_stopped)
        {
            return;
        }

        m_briroto.getConfig().allowSpeedSharing(allow);
    }

    @Override
    public boolean isSharingSpeed()
    {
        return m_stopped ? false : m_briroto.getConfig().isSharingSpeed();
    }

    @Override
    public void setRestoreHistory(boolean restore)
    {
        m_briroto.setRestoreHistory(restore);
    }

    @Override
    public boolean isHistoryRestored()
    {
        return m_briroto.isHistoryRestored();
    }

    @Override
    public boolean sendTicket(GTicketLite lite, int type)
    {
        if (!m_started)
        {
            return false;
        }

        //  Mark the intro as shown the first time it is needed
        boolean intro = false;
        // The intro is marked shown and saved before the ticket checks below, so it counts as
        // shown even when this call then returns false.
        if (m_intro && !hasShownIntro())
        {
            markIntroShown();
            intro = true;
        }
        Ticket ticket = ((InviteTicket)lite).getTicket();
        // A ticket that already has a value under this key is not sent; LiteTicketMapper reads the
        // lite object from the same key.
        if (ticket.hasValue(281474976714753L))
        {
            return false;
        }
        TicketDispatch listener = new TicketDispatch(lite, m_briroto, ticket);
        // Returns whatever UiLauncher.sendTicket reports; the TicketDispatch listener holds the
        // lite ticket, the session and the ticket.
        return UiLauncher.sendTicket(m_briroto, ticket, intro, type, listener);
    }

    @Override
    public GArray<GTicketLite> getTickets()
    {
        // null before a successful start and again after stop.
        return m_tickets;
    }

    @Override
    public boolean addListener(GListenerLite listener)
    {
        return m_listenerSet.addListener(listener);
    }

    @Override
    public boolean removeListener(GListenerLite listener)
    {
        return m_listenerSet.removeListener(listener);
    }

    @Override
    public GArray<GListenerLite> getListeners()
    {
        return m_listenerSet.getListeners();
    }

    @Override
    public void eventsOccurred(GBrirotoLite briroto, int type, Object subject, Object data)
    {
        m_listenerSet.eventsOccurred(briroto, type, subject, data);
    }

    @Override
    public long getTime()
    {
        return m_briroto.getTime();
    }

    @Override
    public void showAbout()
    {
        UiLauncher.showAbout(Helpers.wrapThis(this), m_briroto);
    }

    @Override
    public String getApiVersion()
    {
        // Builds the string 1.0.17.
        StringBuilder sb = new StringBuilder(10);
        sb.append(1);
        sb.append('.');
        sb.append(0);
        sb.append('.');
        sb.append(17);
        return sb.toString();
    }

    /**********
     * PRIVATE *
     ***********/

    private AppContext    m_briroto;
    private Notifier  m_brirotoListener;
    private GArray<GTicketLite> m_tickets;
    private ListenerManager m_listenerSet;

    private boolean m_started = false;
    private boolean m_initialized = false;
    private boolean m_stopped = false;
    /**
     * The intro screen stays enabled unless enableIntroScreen(false) is called.
     */
    private boolean m_intro = true;
}
