/*
 * Broadcasts account-level change flags to other apps on the device and applies flags it receives
 * from them. onStart casts the session to AppContext, caches its Android context and registers an
 * AccountChangeReceiver for ACTION_ACCOUNT_CHANGED, and that receiver routes every intent to
 * handleBroadcast. send packs the flags, a hashed account key and the sending package into that
 * action. handleBroadcast drops intents from its own package or from another account before asking
 * the notification channel to sync. onStart must run before send or handleBroadcast, since both
 * read fields that onStop clears.
 */
package com.briroto.android.hal;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.briroto.android.net.AppContext;

class
AccountChangeProvider
    extends SharingPlugin
{
    /**
     * Perform any setup information that requires the context (e.g.
     * registering for receivers, notifications, etc.)
     */
    @Override
    public void
    onStart()
    {
        // session comes from SharingPlugin, and the cast requires it to be an AppContext,
        // otherwise onStart ends with a ClassCastException.
        session2 = (AppContext)session;
        context  = session2.getContext().getContext();
        receiver = new AccountChangeReceiver(this);
        // Other apps of this SDK send the change, so the receiver is exported (flag needed from API 34)
        if (Build.VERSION.SDK_INT >= 26) context.registerReceiver(receiver, new IntentFilter(ACTION_ACCOUNT_CHANGED), Context.RECEIVER_EXPORTED);
        else context.registerReceiver(receiver, new IntentFilter(ACTION_ACCOUNT_CHANGED));
    }

    /**
     * Perform any shutdown before the session is stopped.
     */
    @Override
    public void
    onStop()
    {
        // Unregisters the instance registered in onStart, so onStop relies on a matching earlier
        // onStart.
        context.unregisterReceiver(receiver);
        // Once these fields are cleared, a late broadcast or send throws inside its own try block
        // and is dropped.
        receiver = null;
        context  = null;
        session2 = null;
    }

    /**
     * Processes the change message when broadcasted.
     */
    final void
    handleBroadcast(
        Intent intent)
    {
        // The catch-all below means a missing extra, a cleared field or a hashing failure silently
        // drops the message instead of crashing the receiver.
        try
        {
            // Make sure we're started up
            if (null == session)
            {
                return;
            }

            // Ignore the message if it came from ourselves as we've already
            // handled the change, however, if the package was not us, check
            // that the account notifying of the change is the same account
            // that we're currently logged in for
            String packageName = intent.getStringExtra(EXTRA_PACKAGE);
            // Two filters apply here. An intent whose package equals ours is the echo of this
            // app's own send. An account key that differs, including a missing EXTRA_ACCOUNT
            // because equals(null) is false, belongs to another device id and user id pair.
            if (   context.getPackageName().equals(packageName)
                || !computeAccountKey().equals(intent.getStringExtra(EXTRA_ACCOUNT)))
            {
                return;
            }

            // Get the flags that we should be resetting
            int flags = intent.getIntExtra(EXTRA_FLAGS, 0);
            // getIntExtra defaults to 0, so an intent without EXTRA_FLAGS is ignored instead of
            // triggering an empty sync.
            if (0 == flags)
            {
                return;
            }

            // Apply the changed flags
            session2.getNotificationChannel().requestSync(flags);
        }
        catch (Throwable ignore)
        {
        }
    }

    /**
     * Broadcasts a change message so that other instances running on
     * the same device can pull their changes in.
     *
     * @param flags The flags that have changed.
     */
    @Override
    public void
    send(
        int flags)
    {
        // Failures while building the key or sending are swallowed, so send never throws to its
        // caller.
        try
        {
            // Set up the intent to contain the flags that we need to reset
            Intent intent = new Intent(ACTION_ACCOUNT_CHANGED);
            intent.putExtra(EXTRA_FLAGS,   flags);
            // Receivers compare this with their own computeAccountKey result, so only apps with
            // the same device id and user id act on it.
            intent.putExtra(EXTRA_ACCOUNT, computeAccountKey());
            // Lets the sender's own receiver recognise its echo and skip it.
            intent.putExtra(EXTRA_PACKAGE, context.getPackageName());

            // Fire off the broadcast
            context.sendBroadcast(intent);
        }
        catch (Throwable ignore)
        {
        }
    }

    /**
     * Helper which computes the account key that we're associated with.
     */
    private String
    computeAccountKey() throws Exception
    {
        // Hash the combo of id + user id
        String account = session2.getTicketSession().getDeviceId() + "@" + session2.getTicketStatus().getUserId();
        // Hashes the UTF-8 bytes of "deviceId@userId" with SHA-1, so the broadcast carries only
        // the hash. For example, device "d1" and user "42" hash the bytes of "d1@42".
        return ApiMessages.sha1Hex(account.getBytes("UTF-8"));
    }

    // INSTANCE ATTRIBUTES

    private AppContext                session2;
    private Context                   context;
    private AccountChangeReceiver     receiver;

    // UNIQUE HANDLE TO IDENTIFY AN ACCOUNT CHANGE MESSAGE
    public static final String        ACTION_ACCOUNT_CHANGED = "com.briroto.android.hal.acc.CHANGED";

    // INTENT TAGS
    public static final String        EXTRA_FLAGS            = "flags";
    public static final String        EXTRA_ACCOUNT          = "account";
    public static final String        EXTRA_PACKAGE          = "package";
}
