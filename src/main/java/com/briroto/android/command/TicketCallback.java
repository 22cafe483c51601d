package com.briroto.android.command;

import com.briroto.android.api.ImageSource;
import com.briroto.android.core.GCommon;

/**
 * Callback that receives an image source after its drawable has become available.
 */
public interface TicketCallback extends GCommon {

    void onTicketReady(ImageSource source);

}
