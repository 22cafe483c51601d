package com.briroto.android.net;

import com.briroto.android.api.Invite2;
import com.briroto.android.api.Session;
import com.briroto.android.core.GScheduler;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.ImageLoader;

/**
 * Keeps the merged contact list and hands it to queries and invite processors. Queries get it as
 * soon as it arrives. Submissions made before the list loads are held in mPendings until
 * setContacts runs.
 */
class ContactManager implements MessageChannel
{
    /**
     *  Default constructor.
     */
    public ContactManager()
    {
        // Initialize starting values.
        mContacts = null;
        // Providers may be added before start. start connects every one already in this list.
        providers = new GVector<ImageLoader>();
        mQueries = new GVector<TicketSet>();
        mPendings = new GVector<InviteListener>();
    }

    /**
     *  Start a contact manager.
     */
    public void start(Session session)
    {
        // Store the parent object.
        mHost = (AppContext)session;

        // Cache everything we'll need.
        mContext = session.getHandler();
        // Merges and invite processors run on this two-thread queue. It exists only between start
        // and stop.
        mQueue = new TaskRunner(mContext);
        mQueue.start(2);

        // Connect to the providers.
        ImageLoader provider;
        int ii = 0;
        int length = providers.length();
        for (ii=0; ii<length; ++ii)
        {
            // Connect to the provider.
            provider = providers.at(ii);
            // Each provider reports back through a ProviderListener. The manager merges once all
            // providers have images.
            provider.loadImage(new ProviderListener(Helpers.wrapThis(this)), mContext);
        }
    }

    /**
     *  Stops a contact manager.
     */
    public void stop()
    {
        // Clear out all cached information.
        clear();

        // Shutdown the queue.
        mQueue.shutdown(true);
        // The queue is dropped after shutdown, so start must run again before any enqueue.
        mQueue = null;

        // Shutdown all providers.
        ImageLoader provider;
        int ii = 0;
        int length = providers.length();
        for (ii=0; ii<length; ++ii)
        {
            // Gracefully stop the provider.
            provider = providers.at(ii);
            provider.stop();
        }
        // Providers are stopped and then removed, so a later start connects none until new ones
        // are added.
        providers.removeAllElements();

        // Reset context objects.
        mContacts = null;
        mContext = null;
        mHost = null;
    }

    /**
     *  Acts on an activity change.
     */
    public void setActive(boolean active)
    {
        ImageLoader provider;
        int ii = 0;
        int length = providers.length();
        for (ii=0; ii<length; ++ii)
        {
            provider = providers.at(ii);
            provider.setActive(active);
        }
    }

    /**
     *  Adds another provider to the resolver.
     */
    public void addProvider(ImageLoader provider)
    {
        providers.addElement(provider);
        // If the manager is already started, a provider added late is connected immediately.
        // Otherwise start connects it.
        if (null != mHost)
            provider.loadImage(new ProviderListener(Helpers.wrapThis(this)), mContext);
    }

    /**
     *  Triggers refresh on all contact providers.
     */
    public void refresh()
    {
        ImageLoader provider;
        int ii = 0;
        int length = providers.length();
        for (ii=0; ii<length; ++ii)
        {
            provider = providers.at(ii);
            provider.refresh();
        }
    }

    /**
     * {@inheritDoc}
     */
    public TicketCollection createCollection(String filter, int unused)
    {
        TicketCollection tickets = null;
        // Returns null before start, because mHost is null until then.
        if (null != mHost)
        {
            // Create a new query with the filter, and add to list.
            TicketSet query = new PersonList(mHost, mQueue, filter, unused);
            // Tracked here so that a later setContacts and abortQueries reach this query.
            mQueries.addElement(query);

            // Apply the contacts right away if they are already loaded.
            if (null != mContacts)
                query.setTickets(mContacts);

            // Everything has been setup so return it.
            tickets = query;
        }
        return tickets;
    }

    /**
     * {@inheritDoc}
     */
    public void removeCollection(TicketCollection query)
    {
        // Remove reference to object so it can be cleaned out.
        TicketSet list = (TicketSet)query;
        // The query is aborted before it is removed from tracking.
        list.abort();
        mQueries.removeElement(list);
    }

    /**
     * {@inheritDoc}
     */
    public void submit(GArray<Invite2> invites, PlaceListener listener)
    {
        // Pass down to a processor, and finalize request.
        InviteListener processor = null;
        // Calls made before start are dropped without notice.
        if (null != mHost)
        {
            // Create a processor with parameters.
            processor = new InviteMatcher(mHost, invites, listener);

            // Now add processor to list of submissions, or enqueue the submission for later.
            if (null != mContacts)
            {
                // With an empty contact list the processor is neither run nor kept.
                if (0 < mContacts.length())
                {
                    processor.setTickets(mContacts);
                    mQueue.addTask((StateTask)processor);
                }
            }
            else
            {
                // Kept until setContacts supplies a list, and flushPending then enqueues it.
                mPendings.addElement(processor);
            }
        }
    }

    /**
     *  Clears out all outstanding queries and pending items.
     */
    public void clear()
    {
        // Clear out our objects.
        abortQueries();
        // Aborts queries first and then drops pending submissions that were never enqueued.
        clearPending();
    }

    /**
     *  Clears out all outstanding queries, but doesn't clear pending items.
     */
    public void abortQueries()
    {
        int count = mQueries.size();
        for (int ii=0; ii<count; ++ii)
            mQueries.elementAt(ii).abort();
        mQueries.removeAllElements();
    }

    /**
     *  Clears out all pending items.
     */
    public void clearPending()
    {
        mPendings.removeAllElements();
    }

    /**
     *  Applies contact list to queries.
     */
    private void applyContacts()
    {
        // If there is a current contacts list, apply it to each query.
        if (null != mContacts)
        {
            // Every tracked query gets the same list instance.
            int count = mQueries.size();
            for (int ii=0; ii<count; ++ii)
                mQueries.elementAt(ii).setTickets(mContacts);
        }
    }

    /**
     *  Flushes out all pending items to the queue.
     */
    private void flushPending()
    {
        // Move any pending invites into the queue.
        if (null != mContacts)
        {
            // Only submit when there are contacts to work with.
            if (0 < mContacts.length())
            {
                // Move all pending submissions over to the active submissions.
                InviteListener processor = null;
                // Runs only when the list is non-empty. Pendings are cleared either way, so they
                // are discarded when the list is empty.
                int count = mPendings.size();
                for (int ii=0; ii<count; ++ii)
                {
                    // Update data and activate it.
                    processor = mPendings.elementAt(ii);
                    processor.setTickets(mContacts);
                    mQueue.addTask((StateTask)processor);
                }
            }

            // Clear out any pending invites.
            clearPending();
        }
    }

    /**
     *  Starts an asynchronous contact merge.
     */
    final void startMerge()
    {
        // Make sure session has been started.
        if (null != mHost)
        {
            // Start an asynchronous task to merge.
            ContactMerger merger = new ContactMerger(Helpers.wrapThis(this), mHost.getImageCache());
            // The merger reads provider images in its constructor and calls setContacts when it
            // completes.
            mQueue.addTask(merger);
        }
    }

    /**
     *  Sets current contact list.  This will store the list for future queries, it
     *  will touch any queries which were pending, and will flush any pending contacts
     *  to be submitted.
     */
    void setContacts(GVector<PersonEntry> contacts)
    {
        // Store the new list of contacts.
        mContacts = contacts;

        // Immediately apply the contact list to queries.
        applyContacts();

        // Flush pending operations that were waiting for the contact list.
        flushPending();
    }

    // Core objects.
    private AppContext mHost;
    private GScheduler mContext;
    private TaskQueue mQueue;

    // Contacts list.
    private GVector<PersonEntry> mContacts;
    /**
     * Read directly by ProviderListener and ContactMerger, which is why it is not private.
     */
    GVector<ImageLoader> providers;

    // Ongoing and existing queries.
    private GVector<TicketSet> mQueries;

    // Contact additions.
    private GVector<InviteListener> mPendings;
}
