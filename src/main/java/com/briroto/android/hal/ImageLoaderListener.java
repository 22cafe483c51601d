package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

/**
 *  Listener to associate a loader with.
 */
public interface ImageLoaderListener extends GCommon
{
    /**
     *  Provides a listener with an image loader instance.
     * @param loader ImageLoader to associate a listener with.
     */
    public void setLoadListener(final ImageLoader loader);
}
