/*
 * Declares a participant: id, display and user names, state and status codes, a type string, a
 * role and owner contact.
 */
package com.briroto.android.api;

import com.briroto.android.core.GCommon;

public interface Participant2 extends GCommon
{
    public String getId();
    public String getDisplayName();

    public int getState();
    public int getStatus();

    public String getType();
    public String getUserName();

    public int getRole();
    public Contact getOwnerInfo();
}
