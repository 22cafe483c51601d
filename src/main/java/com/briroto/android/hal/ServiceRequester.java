/*
 * Declares request submission with a completion listener, plus a count of pending requests.
 */
package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

/**
 * Issues service requests.
 */
public interface ServiceRequester extends GCommon
{
    public int getPendingCount();
    
    public boolean request(String dataType, String contentData, CompletionListener multiListener);
}
