package com.briroto.android.net;

import com.briroto.android.api.Contact;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;

/**
 * TicketRequestHandler class.
 */
class TicketRequestHandler implements ShareCallback, TicketCallback, HandoffRequest, DestinationListener
{
    /**
     * App context.
     */
    private AppContext context;
    
    /**
     * Completion callback instance.
     */
    private TicketCallback callback;

    /**
     * Currently active request.
     */
    private HandoffRequestHandle handle;

    /**
     * Job instance.
     */
    private HttpJob job;

    /**
     * {@inheritDoc}
     */
    @Override
    public void setContext(AppContext context) {
        this.context = context;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop() {
        // Cancel first while context is still set; callbacks arriving after context is cleared
        // return early.
        cancel();
        this.callback = null;
        this.context = null;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void setListener(TicketCallback listener)
    {
        this.callback = listener;
    }

    /**
     * Method to send a request.
     * 
     * @param key request key
     * 
     * @return boolean flag status
     */
    public boolean send(final String key)
    {
        // Only one request may be in flight: a live handle or a queued job blocks a new send.
        if ((null == handle) && (null == job))
        {
            // An account yields an invite callback; otherwise debug mode uses a platform handle,
            // and any other case gets a no-op handle.
            GValue invitation = context.getAccount();
            if (null != invitation)
            {
                handle = new InviteCallback(context.getHandler(), invitation);
            }
            else if (context.isDebug())
            {
                handle = HalFactory.createHandle(context.getContext().getContext(), context.getHandler(), context.getAppId());
            }
            else
            {
                handle = new NoOpCallback();
            }
            // The listener must be attached before send, or early results are lost.
            handle.setCallback(createRequestListener());
            // On an immediate send failure the handle is dropped and a failure-notice job is
            // queued instead. Since that job occupies the slot, true is still returned.
            if (!handle.setMessageId(key))
            {
                handle = null;
                sendFailureNotice();
            }
            return true;
        }
        return false;
    }

    /**
     * Method to send a login.
     * 
     * @param invite invite value (not used)
     * @param user user value
     * @param legacy token value
     * 
     * @return boolean flag status
     */
    public boolean sendLogin(String invite, String user, String legacy)
    {
        // Logins share the same one-at-a-time rule as send.
        if ((null == handle) && (null == job))
        {
            sendCredentials(user, legacy);
            return true;
        }
        return false;
    }

    /**
     * Cancel.
     */
    public void cancel()
    {
        // Only the handle is cancelled; a queued job is just forgotten, and its results are
        // ignored once context is null.
        if (null != handle)
        {
            handle.cancel();
            handle = null;
        }
        job = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSuccess(String name, final String message) 
    {
        // Make sure we are still active.
        if (null == context)
        {
            // A null context means stop() has run, so late results are dropped.
            return;
        }

        // Stop tracking this handoff request.
        handle = null;
        job = null;

        // Report result.
        if (null != callback)
        {
            callback.onSuccess(name, message);
        }
    }

    /**
     * Callback method for share requests.
     * 
     * @param success success flag
     * @param modes sharing mode values
     * @param contact contact information
     */
    public void onFailure(boolean success, int modes, Contact contact) 
    {
        // Make sure we are still active.
        if (null == context)
        {
            return;
        }

        // Stop tracking this handoff request.
        boolean pending = (null != handle);
        // Remember whether a handle was live before clearing it; only a failure on a live request
        // triggers the failure notice.
        handle = null;
        job = null;

        // Should we send a failure notification?
        if (pending && !success)
        {
            // The failure is not passed to the callback here; the result of the failure-notice job
            // is what gets reported.
            sendFailureNotice();
            return;
        }

        // Report result.
        if (null != callback)
        {
            callback.onFailure(success, modes, contact);
        }
    }

    /**
     * Callback method for transfer done.
     * 
     * @param prefix transfer prefix
     * @param accountId account id
     */
    public void setAccessToken(final String prefix, long accountId)
    {
        // Make sure we are still active.
        if (null == context)
        {
            return;
        }

        // Stop tracking this handoff request.
        job = null;

        // Report result.
        if (null != callback)
        {
            callback.setAccessToken(prefix, accountId);
        }
    }

    /**
     * Callback method for destination changes.
     * 
     * @param update update flag value
     * @param contact contact information
     */
    public void reportError(int update, Contact contact) 
    {
        // Make sure we are still active.
        if (null == context)
        {
            return;
        }

        // Stop tracking this handoff request.
        job = null;

        // Report result.
        if (null != callback)
        {
            callback.reportError(update, contact);
        }
    }

    /**
     * Queues an account-create request with no extra data; needs a non-null context.
     */
    private void sendFailureNotice() 
    {
        AccountCreateRequest batch = new AccountCreateRequest(context, createTicketListener());
        submit(batch);
    }

    private void sendLocation(final GValue location)
    {
        AccountCreateRequest create = new AccountCreateRequest(context, createTicketListener(), location);
        submit(create);
    }

    private void sendPlace(final String name, final String address, final String phoneNumber)
    {
        AccountCreateRequest create = new AccountCreateRequest(context, createTicketListener(), name, address, phoneNumber);
        submit(create);
    }

    private void sendCredentials(final String user, final String token)
    {
        LoginRequest login = new LoginRequest(context, user, token, createTicketListener());
        submit(login);
    }

    /**
     * Wraps the single task in a batch and queues it. job stays set until a result callback clears
     * it, which blocks new sends.
     */
    private void submit(TransferTask task)
    {
        GVector<TransferTask> tasks = new GVector<TransferTask>();
        tasks.addElement(task);
        BatchRequest request = new BatchRequest(context, createStatusListener(), tasks);
        job = new ShareRequestHandler(context, request);
        context.getTaskQueue().addTask(job);
    }

    private ShareCallback createRequestListener() 
    {
        return Helpers.wrap(this);
    }
    
    private TicketCallback createTicketListener() 
    {
        return Helpers.wrap(this);
    }
    
    private DestinationListener createStatusListener() 
    {
        return Helpers.wrap(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTicketError(String invite, final String type) 
    {
        // Errors are treated the same as failures.
        onSuccess(invite, type);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onBatchSuccess(BatchRequest batch) 
    {
        // Do NOTHING here.
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBatchFailure(BatchRequest batch) 
    {
        // Do NOTHING here.
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLocation(GValue location) 
    {
        // Make sure we are still active.
        if (null == context)
        {
            // The handle's result ends the request and starts a follow-up job carrying the
            // location.
            return;
        }

        // Stop tracking this handoff request.
        handle = null;
        job = null;

        // Send location.
        sendLocation(location);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSuccess(String name, final String address, final String phoneNumber) 
    {
        // Make sure we are still active.
        if (null == context)
        {
            // A place result likewise starts a follow-up job carrying the place details.
            return;
        }

        // Stop tracking this handoff request.
        handle = null;
        job = null;

        // Send place.
        sendPlace(name, address, phoneNumber);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFailed(boolean success, int modes) 
    {
        // Reported as a share result with no contact.
        onFailure(success, modes, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTokenExpired(final String prefix) 
    {
        // Do NOTHING here.
    }
}
