package com.briroto.android.net;

import com.briroto.android.api.Briroto;
import com.briroto.android.api.Invite2;
import com.briroto.android.api.Listenable;
import com.briroto.android.api.Notifier;
import com.briroto.android.api.Participant2;
import com.briroto.android.api.Contact;
import com.briroto.android.api.Session;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * Keeps the user's linked accounts, their stored per-type values, and notifies listeners on
 * changes. Most calls do nothing until start has supplied a session.
 */
public class LinkedAccountsManager implements PlaceManager
{
    ////////////////////////////////////////////////////////////////////////////
    // Private Members
    ////////////////////////////////////////////////////////////////////////////

    private CommonSink listeners;
    private GVector<Participant2> accounts;
    private boolean synced;
    private AppContext session;
    private StorageUnit storage;
    private GValue linkedStore;

    ////////////////////////////////////////////////////////////////////////////
    // Public Methods
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Creates an instance of the Linked Accounts Manager.
     */
    public LinkedAccountsManager()
    {
        // Initialize accounts
        listeners = new CommonSink(Helpers.staticString("LinkedAccountsManager"));
        storage = new StorageUnit();
        synced = false;
        accounts = new GVector<Participant2>();
    }

    @Override
    public boolean isSynced()
    {
        return synced;
    }

    @Override
    public Participant2 addAccount(String type, GValue params)
    {
        return addPendingAccount(type, params, false);
    }

    @Override
    public Participant2 addPendingAccount(String type, GValue params, boolean hidden)
    {
        // Sanity check
        if (null == session)
        {
            return null;
        }

        // Don't even bother with bogus data
        if (Helpers.isEmpty(type) || (null == params))
        {
            return null;
        }

        // Sanity check entry
        String dataType = params.getString(Helpers.staticString("type"));
        // The type inside params must match the requested type, so a mismatched request is refused
        // rather than sent.
        if (!Helpers.isEqual(type, dataType))
        {
            return null;
        }

        // Is the account in the list already?
        ContactEntry2 entry = (ContactEntry2)findAccount(type);
        // An account of this type already listed, in any state, is returned as is and no new link
        // request is sent.
        if (null != entry)
        {
            return entry;
        }

        // Schedule the request
        entry = new LinkedAccount(type);
        // State 1 marks the entry as pending a link; replaceAccounts keeps such entries even when
        // the server list omits them.
        entry.setState(1);
        accounts.addElement(entry);
        // The hidden flag becomes the request's force flag.
        session.getTicketStatus().enqueue(new LinkAccountRequest(session, entry, params, hidden), true);
        return entry;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public Participant2 reauthorizeAccount(String type)
    {
        if (null == session)
        {
            return null;
        }

        if (Helpers.isEmpty(type))
        {
            return null;
        }

        ContactEntry2 entry = (ContactEntry2)findAccount(type);
        // Only a linked account (state 2) is moved to state 4 and sent an unlink request; any
        // other entry is returned unchanged.
        if ((null != entry)
            && (2 == entry.getState()))
        {
            entry.setState(4);
            session.getTicketStatus().enqueue(new UnlinkAccountRequest(session, entry), true);
            return entry;
        }
        return entry;
    }

    @Override
    public Participant2 updateAccount(String type, GValue linkParams)
    {
        // Sanity check
        if (null == session)
        {
            return null;
        }

        // Don't even bother with bogus data
        if (Helpers.isEmpty(type) || (null == linkParams))
        {
            return null;
        }

        // Sanity check entry
        String dataType = linkParams.getString(Helpers.staticString("type"));
        if (!Helpers.isEqual(type, dataType))
        {
            return null;
        }

        // Is the account in the list already?
        ContactEntry2 existing = (ContactEntry2)findAccount(type);
        // A refresh is only sent for a linked account; in other states the entry, or null, is
        // returned with nothing queued.
        if ((null != existing)
            && (2 == existing.getState()))
        {
            // Schedule the request to refresh linked state
            existing.setState(7);
            session.getTicketStatus().enqueue(new LinkRefreshRequest(session, existing, linkParams), true);
        }
        return existing;
    }

    @Override
    public GValue getAccountValue(String type, String name)
    {
        // Sanity check
        if (null == session)
        {
            return null;
        }

        // Don't even bother with bogus data
        if (Helpers.isEmpty(type) || Helpers.isEmpty(name))
        {
            return null;
        }

        // Search for type
        GValue result = linkedStore.getObject(type);
        if (null == result)
        {
            return null;
        }
        return result.getObject(name);
    }

    @Override
    public void setAccountValue(String type, String name, GValue data)
    {
        // Sanity check
        if (null == session)
        {
            return;
        }

        // Don't even bother with bogus data
        if (Helpers.isEmpty(type) || Helpers.isEmpty(name) || (null == data))
        {
            return;
        }

        // Search for type
        GValue wrapper = linkedStore.getObject(type);
        if (null == wrapper)
        {
            // Create wrapper and update the store entry
            wrapper = new DataNode(2);
            linkedStore.putValue(type, wrapper);
        }
        wrapper.putValue(name, data);

        // Push the updated data to disk
        save();
    }

    @Override
    public Participant2 findAccount(String type)
    {
        // If invalid, return null
        if (Helpers.isEmpty(type))
        {
            return null;
        }

        // Look over all the accounts
        int count = accounts.size();
        // Linear search; the first entry of matching type wins, so at most one entry per type is
        // expected.
        for (int ii=0; ii<count; ++ii)
        {
            // Found a match?
            Participant2 entry = accounts.elementAt(ii);
            if (Helpers.isEqual(type, entry.getType()))
            {
                return entry;
            }
        }
        return null;
    }

    @Override
    public GArray<Participant2> getAccounts()
    {
        return accounts;
    }

    @Override
    public int countLinked(boolean readWrite)
    {
        // Look over all the accounts
        int count = 0;
        int total = accounts.size();
        for (int ii=0; ii<total; ++ii)
        {
            // Ensure the accounts is in the valid linked states
            Participant2 entry = accounts.elementAt(ii);
            int state = entry.getState();
            // States 2 and 7 both count as linked, so an account being refreshed is still
            // included.
            if ((2 == state)
                || (7 == state))
            {
                // If read/write is desired, make sure we have a writable linked account
                if (readWrite)
                {
                    // With readWrite set, only accounts with role 1 are counted.
                    if (1 != entry.getRole())
                    {
                        continue;
                    }
                }
                count++;
            }
        }
        return count;
    }

    @Override
    public boolean refresh()
    {
        if (null == session)
        {
            return false;
        }
        session.getTicketStatus().enqueue(new RefreshLinkedAccountsRequest(session), true);
        return true;
    }

    @Override
    public boolean isLinked(Invite2 address)
    {
        if ((null == session) || (null == address))
        {
            return false;
        }

        // Find the account type
        switch (address.getType())
        {
            // Only invite types 4, 5 and 10 map to an account type; every other type reports not
            // linked.
            case 4:
            {
                return (null != findAccount(Helpers.staticString("twitter")));
            }
            case 5:
            {
                return (null != findAccount(Helpers.staticString("facebook")));
            }
            case 10:
            {
                return (null != findAccount(Helpers.staticString("evernote")));
            }
            default:
            {
                return false;
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // static methods for our common account linking types
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Creates an instance of the link parameters for a token link.
     * @return GValue containing link parameters.
     */
    public static GValue createTokenParams(String code)
    {
        // Each params object carries a "type" entry, which addPendingAccount and updateAccount
        // check against the requested type.
        GValue params = GFactory.createIntValue(2);
        params.put(Helpers.staticString("type"), Briroto.tokenAccountType());
        params.put(Helpers.staticString("token"), code);
        return params;
    }

    /**
     * Creates an instance of the link parameters for OAuth credentials.
     * @return GValue containing link parameters.
     */
    public static GValue createOAuthParams(String key, String secret, String token, String tokenSecret)
    {
        GValue params = GFactory.createIntValue(2);
        params.put(Helpers.staticString("type"), Briroto.oauthAccountType());
        params.put(Helpers.staticString("consumer_key"), key);
        params.put(Helpers.staticString("consumer_secret"), secret);
        params.put(Helpers.staticString("oauth_token"), token);
        params.put(Helpers.staticString("oauth_token_secret"), tokenSecret);
        return params;
    }

    /**
     * Creates an instance of the token link parameters for the Evernote account type.
     * @return GValue containing link parameters.
     */
    public static GValue createEvernoteParams(String code)
    {
        GValue params = GFactory.createIntValue(2);
        params.put(Helpers.staticString("type"), Briroto.evernoteAccountType());
        params.put(Helpers.staticString("token"), code);
        return params;
    }

    /**
     * Creates an instance of the token link parameters for the Facebook account type.
     * @return GValue containing link parameters.
     */
    public static GValue createFacebookTokenParams(String code)
    {
        GValue params = GFactory.createIntValue(2);
        params.put(Helpers.staticString("type"), Briroto.facebookAccountType());
        params.put(Helpers.staticString("token"), code);
        return params;
    }

    /**
     * Creates an instance of the code link parameters for the Facebook account type.
     * @return GValue containing link parameters.
     */
    public static GValue createFacebookCodeParams(String code)
    {
        GValue params = GFactory.createIntValue(2);
        params.put(Helpers.staticString("type"), Briroto.facebookAccountType());
        params.put(Helpers.staticString("code"), code);
        return params;
    }

    ////////////////////////////////////////////////////////////////////////////
    // Internal Methods
    ////////////////////////////////////////////////////////////////////////////

    public void start(AppContext session)
    {
        // Keep a reference to the session
        this.session = session;

        // Initialize our storage
        storage.openStore(this.session.getContext(), this.session.getPrefix(), null, Helpers.staticString("linked_accounts_v2"));
        // An empty or missing store file gives a new empty node, so linkedStore is never null
        // while started.
        linkedStore = loadStore();

        // If user has linked accounts, refresh the list
        if (this.session.getConfig().isAccountLinked())
        {
            // The server is only asked for the list when the saved configuration says accounts
            // were linked before.
            refresh();
        }
    }

    public void stop()
    {
        // Clear the reference to the session
        linkedStore = null;
        storage.stop();
        session = null;
        accounts.removeAllElements();
    }

    public void replaceAccounts(GVector<Participant2> newAccounts)
    {
        // Build the new list of accounts
        GVector<Participant2> swap = new GVector<Participant2>();
        int total = newAccounts.size();
        for (int ii=0; ii<total; ++ii)
        {
            // Is this an entry we already know about?
            ContactEntry2 dst, src = (ContactEntry2)newAccounts.elementAt(ii);
            dst = (ContactEntry2)findAccount(src.getType());
            if (null == dst)
            {
                // Straight copy in this case
                swap.addElement(src);
            }
            else
            {
                // Remove from the current list
                accounts.removeElement(dst);

                // Keep the local state and overlay the rest from the refreshed entry
                swap.addElement(dst);
                // The source state is zeroed so the merge keeps the local state and takes only the
                // other fields.
                src.setState(0);
                dst.mergeFrom(src);
            }
        }

        // Keep accounts that are still pending a link
        total = accounts.size();
        for (int ii=0; ii<total; ++ii)
        {
            ContactEntry2 entry = (ContactEntry2)accounts.elementAt(ii);
            // Pending entries (state 1) survive; any other old entry missing from the server list
            // is dropped.
            if (1 == entry.getState())
            {
                swap.addElement(entry);
            }
        }

        // Swap in the accounts list
        accounts = swap;
        synced = true;

        // Record whether any accounts are linked
        session.getConfig().setAccountLinked(accounts.size() > 0);

        // Spawn update event
        dispatchEvent(session, 13, 64, null);
    }

    @Override
    public void notifyAccountsChanged(Contact sender)
    {
        // Spawn update event
        dispatchEvent(session, 13, 128, sender);
    }

    @Override
    public void applyState(ContactEntry2 oldEntry, ContactEntry2 newEntry)
    {
        // Sanity check inputs
        if (!accounts.contains(oldEntry))
        {
            return;
        }

        // A writable link marks the account as linked in the configuration
        if (1 == newEntry.getRole())
        {
            session.getConfig().setAccountLinked(true);
        }
        notifyChange(oldEntry, newEntry, 1, false);
    }

    @Override
    public void onUnlinked(ContactEntry2 oldEntry, ContactEntry2 newEntry)
    {
        // Sanity check inputs
        if (!accounts.contains(oldEntry))
        {
            return;
        }
        notifyChange(oldEntry, newEntry, 2, true);
    }

    @Override
    public void onFailed(ContactEntry2 oldEntry, ContactEntry2 newEntry)
    {
        // Sanity check inputs
        if (!accounts.contains(oldEntry))
        {
            return;
        }
        notifyChange(oldEntry, newEntry, 4, true);
    }

    @Override
    public void onRejected(ContactEntry2 oldEntry, ContactEntry2 newEntry)
    {
        // Sanity check inputs
        if (!accounts.contains(oldEntry))
        {
            return;
        }
        notifyChange(oldEntry, newEntry, 8, true);
    }

    @Override
    public void onPending(ContactEntry2 oldEntry, ContactEntry2 newEntry)
    {
        // Sanity check inputs
        if (!accounts.contains(oldEntry))
        {
            return;
        }
        notifyChange(oldEntry, newEntry, 16, false);
    }

    @Override
    public void onRefreshed(ContactEntry2 oldEntry, ContactEntry2 newEntry)
    {
        // Sanity check inputs
        if (!accounts.contains(oldEntry))
        {
            return;
        }

        // An error of type 7 requires removing the link
        boolean removeLink = (7 == newEntry.getOwnerInfo().getType());
        notifyChange(oldEntry, newEntry, 32, removeLink);
        if (!removeLink)
        {
            oldEntry.setUser((Contact)null);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // Private Methods
    ////////////////////////////////////////////////////////////////////////////

    private GValue loadStore()
    {
        GValue fileValue = storage.getValue();
        return (null != fileValue) ? fileValue : new DataNode(2);
    }

    private void save()
    {
        storage.save(linkedStore);
    }

    private void notifyChange(ContactEntry2 oldEntry, ContactEntry2 newEntry, int subType, boolean remove)
    {
        // Update entry with new state
        oldEntry.mergeFrom(newEntry);

        // Should we remove entry?
        if (remove)
        {
            accounts.removeElement(oldEntry);
        }

        // Notify listeners of event
        dispatchEvent(session, 13, subType, oldEntry);
    }

    ////////////////////////////////////////////////////////////////////////////
    // API Implementation
    ////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean addListener(Notifier listener)
    {
        return listeners.addListener(listener);
    }

    @Override
    public boolean removeListener(Notifier listener)
    {
        return listeners.removeListener(listener);
    }

    @Override
    public GArray<Notifier> getListeners()
    {
        return listeners.getListeners();
    }

    @Override
    public boolean hasValue(long key)
    {
        return listeners.hasValue(key);
    }

    @Override
    public void setValue(long key, Object value)
    {
        listeners.setValue(key, value);
    }

    @Override
    public Object getValue(long key)
    {
        return listeners.getValue(key);
    }

    @Override
    public void removeValue(long key)
    {
        listeners.removeValue(key);
    }

    @Override
    public Enumeration<Long> getKeys()
    {
        return listeners.getKeys();
    }

    @Override
    public void copyValuesFrom(Listenable hub)
    {
        listeners.copyValuesFrom(hub);
    }

    @Override
    public void dispatchEvent(Session session, int type, int code, Object source)
    {
        listeners.dispatchEvent(Helpers.wrap(this), session, type, code, source);
    }

}
