package com.briroto.android.api;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GValue;

/**
 * The AccountStore provides the ability to manage accounts (identities).
 *
 */
public interface AccountStore extends Listenable
{
    /**
     * Indicates whether or not this account store is synced.
     *
     * @return true if the account store is synced.
     */
    public boolean isSynced();

    /**
     * Adds a new account.
     *
     * @param key identifier for the account
     * @param value account value to add
     *
     * @return the new account object, or null if unsuccessful
     */
    public Participant2 addAccount(String key, GValue value);

    /**
     * Adds an account that is pending.
     *
     * @param key identifier for the account
     * @param value account value to add
     * @param isInvited identifies whether the account is invited
     *
     * @return the new account object, or null if unsuccessful
     */
    public Participant2 addPendingAccount(String key, GValue value, boolean isInvited);

    /**
     * Reauthorizes the account with the given key.
     *
     * @param key identifier for the account
     *
     * @return the account, or null if no match
     */
    public Participant2 reauthorizeAccount(String key);

    /**
     * Updates the value of an account.
     *
     * @param key identifier for the account
     * @param value new account value
     *
     * @return the updated account, or null if no match
     */
    public Participant2 updateAccount(String key, GValue value);

    /**
     * Gets the value for a given key and value.
     *
     * @return value associated with the specified key
     */
    public GValue getAccountValue(String key, String value);

    /**
     * Sets extras for a given key and value.
     */
    public void setAccountValue(String key, String value, GValue extras);

    /**
     * Returns the account matching the given key.
     *
     * @param key identifier for the accounts
     * @return participant with the given key, or null if none can be found.
     */
    public Participant2 findAccount(String key);

    /**
     * A list of accounts that are available in this account store.
     *
     * @return accounts in this store
     */
    public GArray<Participant2> getAccounts();

    /**
     * @return the number of linked accounts
     */
    public int countLinked(boolean mask);

    /**
     * Refresh the link cache.
     */
    public boolean refresh();

    /**
     * Returns the linked state of the given invite.
     *
     * @param invite Invite in question
     *
     * @return true if linked, otherwise false
     */
    public boolean isLinked(Invite2 invite);
}
