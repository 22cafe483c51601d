/*
 * Keeps a most-recent-first list of recipients, persisted through a storage unit that start opens
 * under a fixed key. The list loads lazily on first use by any public accessor, so start must come
 * first. Adding or reusing a recipient puts it at index 0, and each change rewrites the whole
 * stored list, capped at 128 entries. Search does a case-insensitive substring match on name, then
 * on address.
 */
package com.briroto.android.net;

import com.briroto.android.api.Invite2;
import com.briroto.android.api.Session;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

class RecipientStore implements MessageCollection
{
    public RecipientStore()
    {
    }

    public void start(Session session)
    {
        _session = (AppContext)session;
        _collection.open(_session, null, Helpers.staticString(_s_UID));
    }

    public void stop()
    {
        _collection.stop();
        _session = null;
    }

    public GArray<Invite2> getRecipients()
    {
        if  (null == _recipients)
        {
            load();
        }

        // Returns the live vector; changes made by callers are not saved.
        return _recipients;
    }

    public GArray<Invite2> search(String fuzzySearch)
    {
        if  (null == _recipients)
        {
            load();
        }

        // A null or empty query returns the full list itself.
        if  (Helpers.isEmpty(fuzzySearch))
        {
            return _recipients;
        }

        // For example, query "Ann" becomes "ann" and matches name "Joanna"; a name match adds the
        // entry once and skips the address check.
        String lower = fuzzySearch.toLowerCase();
        GVector<Invite2> results = new GVector<Invite2>();
        int count = _recipients.length();
        for  (int ii = 0; ii < count; ++ii)
        {
            Invite2 entry = _recipients.elementAt(ii);

            String name = entry.getName();
            if  (
                        !Helpers.isEmpty(name)
                    &&  (-1 != name.toLowerCase().indexOf(lower))
                )
            {
                results.addElement(entry);
                continue;
            }

            String address = entry.getAddress();
            if  (
                        !Helpers.isEmpty(address)
                    &&  (-1 != address.toLowerCase().indexOf(lower))
                )
            {
                results.addElement(entry);
            }
        }

        return results;
    }

    public void addRecipient(Invite2 recipient)
    {
        // Null recipients and type 0 are ignored, matching load, which drops type 0 entries.
        if  (
                    (null == recipient)
                ||  (0 == recipient.getType())
            )
        {
            return;
        }

        if  (null == _recipients)
        {
            load();
        }

        // An equal entry already stored is moved to the front instead of being added twice.
        if  (moveToFront(recipient))
        {
            return;
        }

        // The recipient's parent is what gets stored, not the argument itself.
        Invite2 add = recipient.getParent();
        _recipients.insertElementAt(add, 0);
        save();
    }

    public boolean contains(Invite2 recipient)
    {
        if  (null == recipient)
        {
            return false;
        }

        if  (null == _recipients)
        {
            load();
        }

        int count = _recipients.length();
        for  (int ii = 0; ii < count; ++ii)
        {
            Invite2 current = _recipients.elementAt(ii);
            if  (current.isEqual(recipient))
            {
                return true;
            }
        }

        return false;
    }

    public void removeAt(int index)
    {
        if  (null == _recipients)
        {
            load();
        }

        int count = _recipients.length();
        // An index at or past the end is ignored without saving.
        if  (index >= count)
        {
            return;
        }

        _recipients.removeElementAt(index);
        save();
    }

    public boolean moveToFront(Invite2 recipient)
    {
        if  (null == recipient)
        {
            return false;
        }

        if  (null == _recipients)
        {
            load();
        }

        int count = _recipients.length();
        for  (int ii = 0; ii < count; ++ii)
        {
            Invite2 current = _recipients.elementAt(ii);
            if  (current.isEqual(recipient))
            {
                // An entry already at the front needs no reorder or save but still counts as
                // found.
                if  (0 != ii)
                {
                    _recipients.removeElementAt(ii);
                    _recipients.insertElementAt(current, 0);
                    save();
                }

                return true;
            }
        }

        return false;
    }

    private void load()
    {
        _recipients = new GVector<Invite2>();

        // With no stored value the list stays empty.
        GValue result = _collection.getValue();
        if  (null == result)
        {
            return;
        }

        _recipients.removeAllElements();

        GValue recipients = result.getObject(Helpers.staticString("recs"));
        if  (null != recipients)
        {
            int count = recipients.size();
            for  (int ii = 0; ii < count; ++ii)
            {
                GValue current = recipients.getObjectAt(ii);

                // Each stored map is rebuilt as a ShareTarget.
                TicketEntry entry = new ShareTarget();
                entry.readFrom(current);

                if  (0 != entry.getType())
                {
                    _recipients.addElement(entry);
                }
            }
        }
    }

    private void save()
    {
        GValue result = new DataNode(2);

        // Only the first 128 recipients are stored
        int count = _recipients.length();
        // Entries past 128 stay in memory for now but are gone after the next load.
        if  (count > 128)
        {
            count = 128;
        }

        GValue recipients = new DataNode(1);

        for  (int ii = 0; ii < count; ++ii)
        {
            TicketEntry entry = (TicketEntry)_recipients.elementAt(ii);

            GValue recipient = new DataNode(2);
            entry.writeTo(recipient, 0);

            recipients.append(recipient);
        }

        result.putValue(Helpers.staticString("recs"), recipients);

        _collection.save(result);
    }

    private static final String _s_UID = "recipients_v2";

    private AppContext _session;
    private StorageUnit _collection = new StorageUnit();
    private GVector<Invite2> _recipients;
}
