/*
 * Names the comparator type for ordering parsed recipient records.
 */
package com.briroto.android.net;

import java.util.Comparator;

interface RecipientComparator extends Comparator<ParsedRecipient>
{
}
