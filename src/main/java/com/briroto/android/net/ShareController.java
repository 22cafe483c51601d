package com.briroto.android.net;

import com.briroto.android.api.ImageSource;
import com.briroto.android.api.Notifier;
import com.briroto.android.api.Session;
import com.briroto.android.hal.BitmapDrawable2;
import com.briroto.android.hal.Helpers;

import static com.briroto.android.hal.Helpers.isEmpty;
import static com.briroto.android.hal.Helpers.safeEquals;
import static com.briroto.android.hal.Helpers.staticString;
import static com.briroto.android.hal.Helpers.wrapThis;

/**
 * Keeps the user's own avatar ticket in sync: computes hashes, waits for the account state, then
 * uploads or stores the bitmap locally.
 */
class ShareController implements HandoffListener
{
    public static void registerListener(AppContext session)
    {
        // Register a task to run when the session shuts down.
        session.getShutdownTasks().add(new SessionCloseTask(session));
    }

    public ShareController()
    {
        // Nothing else currently performed here.
    }

    public void start(AppContext session)
    {
        m_session = session;
        m_executor = m_session.getShareChecker().getTaskQueue();
        m_ticketStore = (ShareGroup)m_session.getContactStore().getSelf();
        m_ticket = (AccountTicket)m_ticketStore.getAvatar();
        // The session and ticket listeners are added only on demand, through setPending() and
        // loadTicket().
        m_session.getConfig().addListener(wrapThis(this));
    }

    public void stop()
    {
        Notifier listener = wrapThis(this);
        m_session.getConfig().removeListener(listener);
        m_session.removeListener(listener);
        m_ticket.removeListener(listener);
        m_pendingRequest = null;
        m_pendingUrl = null;
        m_ticket = null;
        m_ticketStore = null;
        m_executor = null;
        m_session = null;
    }

    public void resolveTicket()
    {
        // Only proceed if idle, no refresh is needed and the network has to be consulted.
        if (isBusy() || needsRefresh() || !needsNetwork())
        {
            return;
        }

        // Use the cached bitmap if it exists; otherwise load the ticket first.
        m_busy = true;

        BitmapDrawable2 drawable = (BitmapDrawable2)m_ticket.getDrawable();
        if (null == drawable)
        {
            // Trigger a ticket load; the request is submitted once it completes.
            loadTicket();
        }
        else
        {
            // The bitmap is available, submit the request straight away.
            submitRequest(drawable, m_ticket.getTag());
        }
    }

    public boolean requestUrl(BitmapDrawable2 request)
    {
        // Reject the request if we're already busy performing this operation.
        if (isBusy())
        {
            return false;
        }

        // Fire off a background task to compute the hash of the bitmap.
        m_busy = true;
        // m_busy is set before posting, so overlapping calls are rejected until finish() runs.
        m_executor.addTask(new ImageLoadTask2(this, m_session, request));
        return true;
    }

    public boolean handleUrl(BitmapDrawable2 request, String url)
    {
        // If no hash could be computed, finish without doing anything.
        if (null == url)
        {
            finish(false, false);
            return false;
        }

        // If the hash matches the one the ticket already has, there is
        // no point in sending a re-upload.
        if (Helpers.safeEquals(url, m_ticket.getTag()))
        {
            finish(false, false);
            return false;
        }

        // Otherwise, we have a new hash to attempt re-upload.
        return submitRequest(request, url);
    }

    public boolean submitRequest(BitmapDrawable2 request, String url)
    {
        // If the account is not in the required state, keep the request
        // pending until it changes.
        TicketStatus session = m_session.getTicketStatus();
        // Only account state 3 allows submission. Any other state parks the request until an event
        // with code bit 8 arrives.
        if (3 != session.getState())
        {
            setPending(request, url);
            return false;
        }

        // Either upload through the network or store the bitmap locally.
        if (needsNetwork())
        {
            m_executor.addTask(new AvatarUploadTask(m_session, m_ticket, request, url));
        }
        else
        {
            m_executor.addTask(new ShareUrlTask(this, m_session, m_ticket, request, url));
        }

        return true;
    }

    public boolean isBusy()
    {
        return m_busy;
    }

    public boolean needsRefresh()
    {
        // No refresh is needed while an operation is in progress.
        if (isBusy())
        {
            return false;
        }

        // Ticket needs refreshing if the URL isn't set.
        String url = m_ticket.getUrl();
        if (isEmpty(url))
        {
            return true;
        }

        // If the URL doesn't start with the avatar scheme, it needs a refresh.
        return (0 != url.indexOf(getAvatarScheme()));
    }

    /**
     * Ends any operation. It clears busy and pending state and detaches listeners, then raises
     * event 7 on the ticket and event 3 on the self group, with code 16 on success and 32 on
     * failure.
     */
    public void finish(boolean success, boolean cleanup)
    {
        // Reset our class properties back to a non-busy state.
        m_busy = false;
        m_pendingRequest = null;
        m_pendingUrl = null;

        // Stop listening to the session and the ticket.
        Notifier listener = wrapThis(this);
        m_session.removeListener(listener);
        m_ticket.removeListener(listener);

        // Fold in the successful state as needed.
        boolean save = success;
        if (success)
        {
            m_ticket.setState(2);
        }

        // On cleanup, drop the cached self entry.  If the operation failed,
        // also clear the ticket's URL and hash and reset the group.
        if (cleanup)
        {
            m_session.getShareChecker().removeImage(getSelfUrl());
            // A failed cleanup wipes the URL and hash, which forces the store to be saved.
            if (!success)
            {
                m_ticket.setUrl(null);
                m_ticket.setTag(null);
                save = true;
                m_session.getContactStore().closeGroup(m_ticketStore);
            }
        }

        // Persist the store if anything changed.
        if (save)
        {
            m_session.getContactStore().save();
        }

        // Inform anyone who cares about this ticket that processing finished.
        m_ticket.dispatchEvent(m_session, 7, 1, m_ticket);

        // Report the result on the self group.
        int code = success ? 16 : 32;
        m_ticketStore.dispatchEvent(m_session, 3, code, m_ticketStore);
    }

    public void handleResponse(String brirotoId, BitmapDrawable2 request, String url)
    {
        TicketStatus session = m_session.getTicketStatus();
        int state = session.getState();
        // State 2 defers the request. States other than 2 and 3 drop the response.
        if (2 == state)
        {
            // Store the request for later when the state changes.
            setPending(request, url);
        }
        else if (3 == state)
        {
            // If the token used is still current, keep the request pending and have it refreshed;
            // otherwise submit it right away.
            if (safeEquals(m_session.getTicketStatus().getAccessToken(), brirotoId))
            {
                setPending(request, url);
                ((DestinationListener)m_session.getTicketStatus()).onTokenExpired(brirotoId);
            }
            else
            {
                submitRequest(request, url);
            }
        }
    }

    private void setPending(BitmapDrawable2 request, String url)
    {
        // Pending a new request.  Hook the session and wait for it to be
        // transitioned so we can submit the request.
        m_pendingRequest = request;
        m_pendingUrl = url;
        m_session.addListener(wrapThis(this));
    }

    private void clearPending()
    {
        // Clear out the pending state and no longer listen for
        // state changes.
        m_pendingRequest = null;
        m_pendingUrl = null;
        m_session.removeListener(wrapThis(this));
    }

    private void loadTicket()
    {
        // Listen to the ticket so we know when the load completes.
        m_ticket.addListener(wrapThis(this));
        m_ticket.load();
    }

    private void detachFrom(ImageSource source)
    {
        source.removeListener(wrapThis(this));
    }

    @Override
    public void dispatchEvent(Session session, int type, int code, Object extra)
    {
        if (1 == type)
        {
            // Any event with bit 8 clears the pending state, even when nothing was pending.
            if (0 != (8 & code))
            {
                BitmapDrawable2 request = m_pendingRequest;
                String url = m_pendingUrl;

                // Stop waiting in any case.
                clearPending();

                if (null != request && null != url)
                {
                    // Got a state change on the session, submit the pending request
                    // with the cached bitmap and URL.
                    submitRequest(request, url);
                }
            }
        }
        else if (7 == type)
        {
            // If we finish up the load, trigger a re-upload.
            if (0 != (1 & code))
            {
                AccountTicket ticket = (AccountTicket)extra;
                int state = ticket.getState();
                switch (state)
                {
                    // The ticket is still loading, nothing to do.
                    case 1:
                    {
                        break;
                    }

                    // The ticket was loaded successfully.
                    case 2:
                    {
                        // Remove the temporary listener from the ticket.
                        detachFrom(ticket);

                        // Submit the request with the loaded bitmap.
                        submitRequest((BitmapDrawable2)ticket.getDrawable(), ticket.getTag());
                        break;
                    }

                    // Anything else is a failure, abort processing.
                    default:
                    {
                        finish(false, true);
                        break;
                    }
                }
            }
        }
        else if (11 == type)
        {
            // Re-check the upload whenever one of these events arrives.
            if (0 != (0xc & code))
            {
                resolveTicket();
            }
        }
    }

    /**
     * Determines if the network needs to be consulted.
     * @return {@code true} if the ticket has no URL yet or the ticket session
     * reports pending work, {@code false} otherwise
     */
    private boolean needsNetwork()
    {
        // Return immediately if the ticket has no URL yet.
        String url = m_ticketStore.getAvatar().getUrl();
        // A null URL always means network. An empty but non-null URL falls through to the session
        // check.
        if (null == url)
        {
            return true;
        }

        // The session's tracking (event code 4) and account-link (event code 8) flags decide.
        TicketSession session = m_session.getTicketSession();
        return session.isTrackingEnabled() || session.isAccountLinked();
    }

    private static String getAvatarScheme()
    {
        return staticString("avatar");
    }

    static String getSelfUrl()
    {
        // Fixed local URI of the user's own avatar.
        return getAvatarScheme() + "://local/user/self";
    }

    private AppContext m_session;
    private TaskQueue m_executor;
    private ShareGroup m_ticketStore;
    private AccountTicket m_ticket;
    private boolean m_busy;
    private BitmapDrawable2 m_pendingRequest;
    private String m_pendingUrl;
};
