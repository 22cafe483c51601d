/*
 * Queued task holding a URL. When run, it has the image cache drop that URL's index entry and
 * delete its stored file. The second constructor argument is unused.
 */
package com.briroto.android.net;

class RemoveImageJob extends AsyncTask {
	private ImageCache cache;
	private String url;

	public RemoveImageJob(ImageCache cache, ImageCache cache2, String url) {
		// Init
		this.cache = cache;
		this.url = url;
	}

	///////////////////////////////////////////////////////////////////////////
	// Overrides
	///////////////////////////////////////////////////////////////////////////

	@Override
	public void execute() {
		cache.deleteImage(url);
	}
}
