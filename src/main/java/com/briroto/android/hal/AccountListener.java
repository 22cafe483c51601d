package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

/**
 *  Listener for account list changes.
 */
public interface AccountListener extends GCommon
{
    /**
     *  Fires when provider has updated the account list.
     * @param provider Account provider that has updated its list.
     */
    public void onAccounts(AccountSource provider);
}
