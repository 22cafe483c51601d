/*
 * Names a Comparator over members; UserStartTimeComparator implements it.
 */
package com.briroto.android.net;

import com.briroto.android.api.Member;

import java.util.Comparator;

interface UserComparator extends Comparator<Member>
{
}
