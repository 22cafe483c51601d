/*
 * Queued task that, when run, writes the image cache's index back to storage. The second
 * constructor argument is ignored.
 */
package com.briroto.android.net;

class FlushCacheJob extends AsyncTask {
	private ImageCache cache;

	public FlushCacheJob(ImageCache cache, ImageCache cache2) {
		// Init
		this.cache = cache;
	}

	///////////////////////////////////////////////////////////////////////////
	// Overrides
	///////////////////////////////////////////////////////////////////////////

	@Override
	public void execute() {
		cache.saveIndex();
	}
}
