/*
 * Section heading row; getName returns its caption, shown by the adapter's header layout.
 */
package com.briroto.android.kit.send;

class HeaderDestination extends Destination
{
    private String text;

    HeaderDestination(String str)
    {
        super();
        text = str;
    }

    @Override
    protected String getName()
    {
        return text;
    }
}
