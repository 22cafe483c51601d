/*
 * Serves one fixed location: start delivers it once to the most recently added listener, while the
 * provider reports itself as never started and has no last location.
 */
package com.briroto.android.net;

import com.briroto.android.core.GLocation;
import com.briroto.android.core.GLocationListener;
import com.briroto.android.core.GLocationRequest;
import com.briroto.android.core.GLocationService;

class SingleLocationProvider implements GLocationService
{
    public SingleLocationProvider(GLocation location)
    {
        _location = location;
    }

    @Override
    public void addListener(GLocationListener listener)
    {
        // Only one listener is kept; each call replaces the previous one.
        _listener = listener;
    }

    @Override
    public void start()
    {
        // Without a listener, start does nothing, and adding a listener later does not deliver the
        // location.
        if (null != _listener) {
            _listener.onLocationChanged(_location);
        }
    }

    @Override
    public void stop()
    {
    }

    @Override
    public boolean isStarted(){ return false; }

    @Override
    public void setRequest(GLocationRequest r) {}

    @Override
    public GLocation getLastLocation() {
        return null;
    }

    private GLocation _location;
    private GLocationListener _listener;
}
