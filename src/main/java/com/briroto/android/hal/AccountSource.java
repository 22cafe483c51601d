/*
 * Declares a provider that is started with an AccountListener and a GScheduler, can be stopped or
 * toggled active, and exposes its current Contact list.
 */
package com.briroto.android.hal;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GScheduler;
import com.briroto.android.net.Contact;

/**
 *  Provider of accounts.
 */
public interface AccountSource extends GCommon
{
    public void start(AccountListener listener, GScheduler handler);

    public void stop();

    public void setActive(boolean active);

    public GArray<Contact> getAccounts();
}
