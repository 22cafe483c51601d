package com.briroto.android.net;

import com.briroto.android.hal.DeviceInfo;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.ImageLoader;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Merges the images of all providers into one sorted list. Tickets that share a lookup key are
 * combined.
 */
class ContactMerger extends AsyncTask
{
    /**
     *  Constructs an asynchronous contact merger.
     */
    public ContactMerger(ContactManager source, PermissionChecker checker)
    {
        // Store parameters.
        mSource = source;
        mDataSource = checker;

        // Configure vectors.
        ImageLoader image;
        int size = 0;
        int ii = 0;
        int length = mSource.providers.length();
        // Takes a snapshot of the images at construction. Every provider must already have
        // non-null images, or the length call fails.
        mGroups = new GVector<GVector<PersonEntry>>(length);
        for (ii=0; ii<length; ++ii)
        {
            image = mSource.providers.at(ii);
            GVector<PersonEntry> each = image.getImages();
            mGroups.addElement(each);
            size += each.length();
        }

        // Data storage for complete hashmap.
        mMerged = new GVector<PersonEntry>(size);
        mByKey = new Hashtable<String, PersonEntry>(size);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isBackground()
    {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public void execute()
    {
        mergeEntries();
    }

    /**
     * {@inheritDoc}
     */
    public void onComplete()
    {
        // Notify the source that we're complete.
        mSource.setContacts(mMerged);
    }

    /**
     * {@inheritDoc}
     */
    public void onCleanup()
    {
    }

    /**
     *  Merge all loaded ticket vectors into one vector.
     */
    private void mergeEntries()
    {
        int outer = 0;
        int outerSize = mGroups.length();

        // Walk through the tickets of every provider.
        for (outer=0; outer<outerSize; ++outer)
        {
            GVector<PersonEntry> group = mGroups.at(outer);
            int count = group.size();
            int inner = 0;
            for (inner=0; inner<count; ++inner)
            {
                // Reapply the permission checker.
                PersonEntry ticket = group.elementAt(inner);
                // The permission checker is reapplied to each ticket's account ticket before the
                // merge.
                AccountTicket item = (AccountTicket)ticket.getOwner();
                if(null != item)
                {
                    item.setLoader(mDataSource);
                }
                String key = ticket.getRawTag();
                if (null != key)
                {
                    PersonEntry test = mByKey.get(key);
                    if (null != test)
                    {
                        // Merge with the ticket already stored under this key, unless it already counts 16 or more.
                        if (test.getStatus() < 16)
                        {
                            ticket = new PersonGroup(test, ticket);
                        }
                        else
                        {
                            // Ignore this ticket.
                            continue;
                        }
                    }

                    // Save the current ticket as the instance.
                    mByKey.put(key, ticket);
                }
                else
                {
                    // Tickets without a lookup key are never merged, so each one appears once in
                    // the result.
                    mMerged.addElement(ticket);
                }
            }
        }

        // Push all remaining tickets to be returned.
        Enumeration<String> keys = mByKey.keys();
        while (keys.hasMoreElements())
        {
            String key = keys.nextElement();
            PersonEntry ticket = mByKey.get(key);
            mMerged.addElement(ticket);
        }

        // Sort based on current operating platform.
        mMerged.sort(new ContactComparator(DeviceInfo.getPlatformType()));
    }

    // Core objects.
    private ContactManager mSource;
    private PermissionChecker mDataSource;
    private GVector<GVector<PersonEntry>> mGroups;

    // Merged result.
    private Hashtable<String, PersonEntry> mByKey;
    private GVector<PersonEntry> mMerged;
}
