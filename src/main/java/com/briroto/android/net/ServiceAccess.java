/*
 * Gives access to a ticket source member and a place list sample.
 */
package com.briroto.android.net;

import com.briroto.android.api.Member;
import com.briroto.android.api.Sample;
import com.briroto.android.core.GCommon;

public interface ServiceAccess extends GCommon
{
    public Member getTicketSource();
    public Sample getPlaceList();
}
