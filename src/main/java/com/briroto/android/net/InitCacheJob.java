/*
 * Queued task that, when run, loads the image cache's index, builds its name lookup and prunes it.
 * The second argument is unused.
 */
package com.briroto.android.net;

class InitCacheJob extends AsyncTask {
	private ImageCache cache;

	public InitCacheJob(ImageCache cache, ImageCache cache2) {
		// Init
		this.cache = cache;
	}

	///////////////////////////////////////////////////////////////////////////
	// Overrides
	///////////////////////////////////////////////////////////////////////////

	@Override
	public void execute() {
		cache.loadIndex();
	}
}
