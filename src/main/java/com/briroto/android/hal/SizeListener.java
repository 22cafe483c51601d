package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

/**
 *  SizeListener handles resize events.
 */
public interface SizeListener extends GCommon
{
    /**
     *  Handles a resize event.
     *
     *  @param width New width.
     *  @param height New height.
     */
    void onSizeChanged(int width, int height);
}
