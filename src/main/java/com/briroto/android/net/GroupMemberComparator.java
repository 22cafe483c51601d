package com.briroto.android.net;

import com.briroto.android.api.Participant;

import java.util.Comparator;

/**
 * Internal interface GroupMemberComparator.  Used to compare objects
 * of type Participant.
 */
/* package */ interface GroupMemberComparator extends Comparator<Participant>
{
}
