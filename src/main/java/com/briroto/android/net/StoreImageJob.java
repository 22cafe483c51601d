/*
 * Queued task that writes a request's downloaded image into the persistent image cache. It keeps
 * the cache, the request, the URL and the flag stored under "et", which cleanup uses to keep the
 * entry. The second cache argument is unused.
 */
package com.briroto.android.net;

import com.briroto.android.api.ImageSource;
import com.briroto.android.hal.BitmapDrawable2;

class StoreImageJob extends AsyncTask {
	private ImageCache cache;
	private ImageSource request;
	private String url;
	private boolean expires;

	public StoreImageJob(ImageCache cache, ImageCache cache2, ImageSource request, String url, boolean expires) {
		// Init
		this.cache = cache;
		this.request = request;
		this.url = url;
		this.expires = expires;
	}

	///////////////////////////////////////////////////////////////////////////
	// Overrides
	///////////////////////////////////////////////////////////////////////////

	@Override
	public void execute() {
        // The cast requires the request's drawable to be a BitmapDrawable2, because storeImage
        // reads and then clears its byte data.
        BitmapDrawable2 drawable = (BitmapDrawable2)request.getDrawable();
		cache.storeImage(url, drawable, expires);
	}
}
