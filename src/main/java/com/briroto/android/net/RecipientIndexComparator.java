/*
 * Orders parsed recipient records by ascending index, returning o1's index minus o2's.
 */
package com.briroto.android.net;

public class RecipientIndexComparator implements RecipientComparator
{
    public int compareByIndex(ParsedRecipient o1, ParsedRecipient o2) {
        return o1.index - o2.index;
    }

    public int compare(ParsedRecipient o1, ParsedRecipient o2) {
        return compareByIndex(o1, o2);
    }
}
