/*
 * Declares an image loader driven through a listener and a scheduler, with stop, active toggling
 * and refresh. It exposes the loaded PersonEntry images and looks up a GDrawable by resource key.
 */
package com.briroto.android.hal;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GScheduler;
import com.briroto.android.net.PersonEntry;

/**
 *  Image loader that you may use to load and maintain images.
 */
public interface ImageLoader extends GCommon
{
    public void loadImage(ImageLoaderListener listener, GScheduler scheduler);

    public void stop();

    public void setActive(boolean active);

    public void refresh();

    public GVector<PersonEntry> getImages();

    /**
     * Return image for a resource.
     *
     * @param resource Resource image key.
     * @return Return GDrawable (image) used.
     */
    public abstract GDrawable getImage(long resource);
}
