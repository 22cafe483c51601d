package com.briroto.android.net;

import com.briroto.android.hal.GVector;
import com.briroto.android.hal.ImageLoader;
import com.briroto.android.hal.ImageLoaderListener;

/**
 * Receives load callbacks from providers and starts a merge only when every provider has images.
 */
class ProviderListener implements ImageLoaderListener
{
    /**
     *  Sets the provider listener
     */
    public ProviderListener(ContactManager source)
    {
        mSource = source;
    }

    /**
     *  Processes load results from a contact provider.
     */
    public void setLoadListener(ImageLoader provider)
    {
        // Check to see if all providers have completed.
        ImageLoader local;
        GVector<PersonEntry> images;
        boolean completed = true;
        int ii = 0;
        // Scans all providers on every callback, so the merge can start again each time any
        // provider reports while all of them have images.
        int length = mSource.providers.length();
        for (ii=0; ii<length; ++ii)
        {
            // If the provider hasn't completed loading yet, then we're not ready.
            local = mSource.providers.at(ii);
            images = local.getImages();
            if (null == images)
            {
                completed = false;
            }
        }

        // If we're complete, then start the merge process.
        if (completed)
            mSource.startMerge();
    }

    // Core objects.
    private ContactManager mSource;
}
