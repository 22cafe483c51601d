/*
 * Creates a recipient record whose index is set at construction.
 */
package com.briroto.android.net;

class IndexedRecipient extends ParsedRecipient
{
    public IndexedRecipient(int index)
    {
        this.index = index;
    }
}
