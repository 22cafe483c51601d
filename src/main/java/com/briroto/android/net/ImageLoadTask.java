package com.briroto.android.net;

import com.briroto.android.core.GFactory;
import com.briroto.android.hal.BitmapDrawable2;
import com.briroto.android.hal.ThreadUtils;

/*package*/ class ImageLoadTask extends AsyncTask
{
    /**
     * Captures the caches and URL up front. The policy is a bit mask: bit 1 allows the memory
     * cache and bit 2 the disk cache, so a policy of 3 enables both.
     */
    public ImageLoadTask(AppContext session, AccountTicket resource)
    {
        // Cache local references
        _session = session;
        _resource = resource;
        _url = resource.getUrl();
        _diskCache = session.getShareChecker();
        _memCache = session.getRequestHandler();

        // Determine cache policies
        int cachePolicy = resource.getMaxAttempts();
        _memoryCacheEnabled = (0 != (cachePolicy & 1));
        _diskCacheEnabled = (0 != (cachePolicy & 2));

        // Use as a flag to indicate we need to store in the memory cache
        _needsCacheStore = false;
    }

    /**
     * Runs off the main thread. The disk cache is tried first, then the resource cache. If neither
     * returns an image, _bitmap stays null and onComplete reports the failure state.
     */
    @Override
    public void execute()
    {
        // Brief pause before loading the image
        ThreadUtils.sleep(DELAY_MS);

        // Check the disk cache to see if we have our image already cached
        if (_diskCacheEnabled)
        {
            // A disk hit needs no disk store, only the later copy into memory.
            BitmapDrawable2 drawable = (BitmapDrawable2) GFactory.createDrawable(null);
            if (_diskCache.readImage(_url, drawable))
            {
                // Update the cache store if we need to copy
                // this image into the memory cache
                if (_memoryCacheEnabled)
                {
                    _needsCacheStore = true;
                }

                // Cache hit
                _bitmap = drawable;
                return;
            }
        }

        // Load the image from the URI through the resource cache
        ParsedUri uri = UriParser.parse(_url);
        // An image fetched through the resource cache is written to disk here, on the worker
        // thread. The memory copy waits for onComplete.
        BitmapDrawable2 drawable = (BitmapDrawable2) _memCache.resolve(uri);
        if (null != drawable)
        {
            // Update the cache store if we need to copy this image into
            // the memory cache.
            if (_memoryCacheEnabled)
            {
                _needsCacheStore = true;
            }

            // Update the cache store if we need to save this to disk
            if (_diskCacheEnabled)
            {
                _diskCache.storeImage(_url, drawable);
            }

            // Cache hit
            _bitmap = drawable;
            return;
        }
    }

    @Override
    public void onComplete()
    {
        // If the session has stopped, nothing is delivered and the resource state is left
        // unchanged.
        super.onComplete();
        if (!_session.isStarted())
        {
            // Nothing to deliver once the session has stopped
            return;
        }

        if (null != _bitmap)
        {
            // Cache as part of resource
            _resource.setImage(_bitmap);
            _resource.setState(2);

            // Dispatch this event back to any listeners
            _resource.dispatchEvent(_session, 7, 1, _resource);

            // Store this image in the memory cache now that we have it
            if (_needsCacheStore)
            {
                // The memory store happens in onComplete, not execute, so it runs only while the
                // session is started.
                _diskCache.getMemoryCache().putValue(_url, _bitmap);
            }
        }
        else
        {
            // A missing image still fires event 7 so that listeners see state 3.
            _resource.setState(3);
            _resource.dispatchEvent(_session, 7, 1, _resource);
        }
    }

    @Override
    public void onFail()
    {
        super.onFail();
        _resource.setState(3);
    }

    @Override
    public boolean isBackground()
    {
        // Serial, so loads run one at a time, each after the DELAY_MS pause.
        return true;
    }

    private AppContext _session;
    private AccountTicket _resource;
    private String _url;
    private ShareChecker _diskCache;
    private ChainedRequestHandler _memCache;
    private boolean _memoryCacheEnabled;
    private boolean _diskCacheEnabled;
    private boolean _needsCacheStore;
    private BitmapDrawable2 _bitmap;

    public static final long DELAY_MS = 30L;
}
