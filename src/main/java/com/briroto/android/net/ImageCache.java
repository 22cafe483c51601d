package com.briroto.android.net;

import com.briroto.android.api.ImageSource;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.BitmapDrawable2;
import com.briroto.android.hal.Clock;
import com.briroto.android.hal.FileStore;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.PlatformContext;

import java.util.Enumeration;

/**
 * Disk and memory image cache; every index and file operation runs as a job on a single-threaded
 * queue, so they never overlap.
 */
class ImageCache implements ShareChecker {
	private AppContext host;
	private PlatformContext context;
	private TaskQueue jobQueue;
	private ObjectCache bitmapCache;
	private boolean failed;
	private FileStore storage;
	private String cacheName;
	private String indexName;
	private GValue metadata;
	private GValue imageIndex;
	private GValue lookup;

	public ImageCache() {
		cacheName = Helpers.staticString("ImageCache");
		failed = false;
	}

	///////////////////////////////////////////////////////////////////////////
	// Start / Stop / Activation
	///////////////////////////////////////////////////////////////////////////

	public void start(AppContext host) {
		// Init
		this.host = host;
		this.context = this.host.getContext();
		indexName = StorageUnit.buildFileName(this.host.getPrefix(), Helpers.staticString("image_cache_index_v2"));

		// Create the in-memory cache
		bitmapCache = new LruCache(80, 120);

		// Register the HTTP request sender
		HttpRequestSender sender = new HttpRequestSender(this.host.getHandler());
		this.host.getRequestHandler().addHandler(sender);

		// Create job queue
		jobQueue = new TaskRunner(this.host.getHandler());
		// One job at a time keeps the index, lookup and storage from being changed concurrently.
		jobQueue.start(1);

		// Load the index as the first queued job
		InitCacheJob initialize = new InitCacheJob(this, Helpers.wrap(this));
		// Added first so that later store, read or remove jobs see a loaded index.
		jobQueue.addTask(initialize);
	}

	public void stop() {
		// Teardown
		jobQueue.shutdown(true);
		jobQueue = null;

		// Final quick flush of image index
		flushIndex();

		// Flush and discard all cached items (just bitmaps!)
		bitmapCache.onLowMemory();
		bitmapCache = null;

		// Done
		host = null;
		context = null;
	}

	public void setActive(boolean isActive) {
        jobQueue.setActive(isActive);

		// Only need to flush index in background
		if (!isActive) {
			// Only a save is queued here; unlike flushIndex, it keeps the index in memory.
			FlushCacheJob job = new FlushCacheJob(this, Helpers.wrap(this));
			jobQueue.addTask(job);
		}
	}

	public void loadIndex() {
		// Try to open the storage unit
		storage = openStorage(false);
		if (storage == null) {
			// The second attempt clears storage first; if that also fails, the cache is marked
			// failed and every later operation is refused.
			storage = openStorage(true);
			if (storage == null) {
				failed = true;
				return;
			}
		}

        // Read this cache index
		metadata = StorageUnit.readEntry(storage, indexName);
        if (null == metadata) {
        	// Completely fresh index
			metadata = new DataNode(2);
			imageIndex = new DataNode(1);
			metadata.putValue(Helpers.staticString("cleanup"), new DataNode(Clock.getTime()));
			metadata.putValue(Helpers.staticString("index"), imageIndex);
        } else {
			imageIndex = metadata.getObject(Helpers.staticString("index"));
        }

		// Create name lookup map
		lookup = new DataNode(2);
		int count = imageIndex.size();
		for (int ii = 0; ii < count; ++ii) {
			GValue imageInfo = imageIndex.getObjectAt(ii);
			String name = imageInfo.getString(Helpers.staticString("fn"));
			lookup.putValue(name, imageInfo);
		}

		// Prune
		cleanupCache();
	}

    /**
     * The index is saved only if it loaded and storage has not failed, but the in-memory state is
     * dropped either way.
     */
    public void flushIndex() {
        if (!failed && (null != metadata)) {
            cleanupCache();
            saveIndex();            
        }
        metadata = null;
        imageIndex = null;
		lookup = null;
		storage = null;
    }

	public void saveIndex() {
		StorageUnit.writeEntry(storage, indexName, metadata);
	}

	public TaskQueue getTaskQueue() {
		return jobQueue;
	}

	public ObjectCache getMemoryCache() {
		return bitmapCache;
	}

	///////////////////////////////////////////////////////////////////////////
	// Loading Images
	///////////////////////////////////////////////////////////////////////////

	public boolean loadImage(ImageSource requester, String url) {
		// If no requester or url, bail
		if ((null == requester) || Helpers.isEmpty(url) || (null == host) || !host.isStarted()) {
			return false;
		}

		// Get the request as a regular object
		AccountTicket request = (AccountTicket)requester;

		// Set the state to loading
		request.setState(1);
		request.setUrl(url);

		// Only look in the memory cache if the request allows it
		boolean checkCache = (0 != (1 & request.getMaxAttempts()));

		// Look in the cache if we should
		if (checkCache) {
			// Keyed by url, while disk entries are keyed by the file name made from the url.
			BitmapDrawable2 cached = (BitmapDrawable2)bitmapCache.getObject(url);
			if (null != cached) {
				// Found an entry, assign it
				request.setImage(cached);

				// Update the cache state to reflect the new status
				request.setState(2);

				// Moved immediately to loaded status
				request.dispatchEvent(host, 7, 1, requester);
				return true;
			}
		}

		// Queue the request - it requires an actual download
		ImageLoadTask job = new ImageLoadTask(host, request);
		jobQueue.addTask(job);

		// Moved immediately to loading status
		requester.dispatchEvent(host, 7, 1, requester);
		return true;
	}

	public boolean fetchImage(ImageSource request, String url) {
		return enqueueFetch(request, url, false);
	}

	public boolean enqueueFetch(ImageSource request, String url, boolean expires) {
		// The request must already hold a drawable, since the job stores the bytes it carries.
		if (failed || (null == request) || (null == request.getDrawable()) || Helpers.isEmpty(url) || (null == host)) {
			return false;
		}

		StoreImageJob job = new StoreImageJob(this, Helpers.wrap(this), request, url, expires);
		jobQueue.addTask(job);
		return true;
	}

	public boolean removeImage(String url) {
		if (Helpers.isEmpty(url) || (null == host)) {
			return false;
		}

		// Remove memory copy
		bitmapCache.remove(url);

		// Remove persistent copy
		RemoveImageJob job = new RemoveImageJob(this, Helpers.wrap(this), url);
		jobQueue.addTask(job);
		return true;
	}

	public void onLowMemory() {
		bitmapCache.onLowMemory();
	}

	///////////////////////////////////////////////////////////////////////////
	// Managing Cache (Called from JobQueue)
	///////////////////////////////////////////////////////////////////////////

	public boolean readImage(String url, BitmapDrawable2 imageDrawable) {
		if (failed || Helpers.isEmpty(url)) {
			return false;
		}

		// Use the filename if mapped
		String fileName = Helpers.toFileName(url);
		// A url missing from the lookup is a cache miss, not a failure.
		GValue imageInfo = lookup.getObject(fileName);
		if (null == imageInfo) {
			return false;
		}

		// Attempt to read the file into memory
		byte[] data = storage.readBytes(fileName);
		if (null == data) {
			// Unable to read, assume storage failure and don't try again
			failed = true;
			return false;
		}

		// Propagate read data
		imageDrawable.setData(data, data.length, true);
		imageDrawable.setReady(true);

		// Update LRU metadata for this entry
		imageInfo.put(Helpers.staticString("la"), Clock.getTime());

		// Move entry to the end of the list (most recently added/updated)
		imageIndex.removeObject(imageInfo);
		imageIndex.addObject(imageInfo);
		return true;		
	}

	public boolean storeImage(String url, BitmapDrawable2 imageDrawable) {
		return storeImage(url, imageDrawable, false);
	}

	public boolean storeImage(String url, BitmapDrawable2 imageDrawable, boolean expires) {
		// Bail on bad caches, invalid urls or bad images
		if (failed || Helpers.isEmpty(url)) {
			return false;
		}
		// Data that is missing may be produced by isLoaded; if it is still missing, nothing is
		// stored.
		if (null == imageDrawable.getData()) {
			if (!imageDrawable.isLoaded() || (null == imageDrawable.getData())) {
				return false;
			}
		}

		// Map from url to filename
		String fileName = Helpers.toFileName(url);
		GValue imageInfo = lookup.getObject(fileName);
		// An existing entry is not overwritten, and the drawable's data is kept in that case.
		if (null != imageInfo) {
			// Already in cache, do nothing
			return false;
		}

		// Attempt to write the file and clear the body data on the drawable
		byte[] data = imageDrawable.getData();
		int length = imageDrawable.getLength();
		boolean result = storage.writeBytes(fileName, data, length);
		// Body bytes are cleared whether or not the write succeeded.
		imageDrawable.clearData();

		// If we successfully put it on the storage, update the index and cache
		if (result) {
			// Setup LRU metadata for this entry
			imageInfo = new DataNode(2);
			imageInfo.put(Helpers.staticString("la"), Clock.getTime());
			imageInfo.put(Helpers.staticString("url"), url);
			imageInfo.put(Helpers.staticString("fn"), fileName);
			// An entry whose "et" value is true is never pruned (hasKey reads the stored boolean).
			imageInfo.put(Helpers.staticString("et"), expires);

			// Add to index and map array
			if (null != imageIndex) {
				imageIndex.addObject(imageInfo);
			}
			if (null != lookup) {
				lookup.putValue(fileName, imageInfo);
			}
		} else {
			// Unable to write, assume storage failure and disable cache
			failed = true;
		}

		return result;
	}

	public void deleteImage(String url) {
		if (failed || Helpers.isEmpty(url)) {
			return;
		}

		// Map from url to filename
		String fileName = Helpers.toFileName(url);

		// Remove from lookup, if any
		lookup.remove(fileName);

		// Remove from list, if any
		int count = imageIndex.size();
		for (int ii = 0; ii < count; ++ii) {
			GValue imageInfo = imageIndex.getObjectAt(ii);
			String name = imageInfo.getString(Helpers.staticString("fn"));
			if (fileName.equals(name)) {
				// Only the first matching entry is removed before the file is deleted.
				imageIndex.remove(ii);
				break;
			}
		}

		// Delete the file
		storage.deleteFile(fileName);
	}

	///////////////////////////////////////////////////////////////////////////
	// Enforcing Storage Limits
	///////////////////////////////////////////////////////////////////////////

	private void cleanupCache() {
		// Only once every 30 days
		long lastAccess = metadata.getLong(Helpers.staticString("cleanup"));
		// 2592000000 ms is 30 days; until then, neither pruning nor orphan file deletion runs.
		if ((Clock.getTime() - lastAccess) < 2592000000L) {
			return;
		}

		// Loop until we're under the limits or no more items can be removed
		int ii = 0;
		int max = 100;
		int count = imageIndex.size();
		// Removes from the oldest entries until at most 100 remain; if every entry has "et" set, the
		// loop stops at the end with the index still over the limit.
		while ((count > max) && (ii < count)) {
			// Examine the next image for special status
			GValue imageInfo = imageIndex.getObjectAt(ii);

			// Keep entries flagged with "et"
			if (imageInfo.hasKey(Helpers.staticString("et"))) {
				++ii;
				continue;
			}

			// Otherwise drop it from the index
			String name = imageInfo.getString(Helpers.staticString("fn"));
			lookup.remove(name);
			// The next entry moves into slot ii, so ii is not advanced after a removal.
			imageIndex.remove(ii);

			// Decrement count
			--count;
		}

		// Delete any files that are no longer in the index
		Enumeration e = storage.listFileNames().elements();
		while (e.hasMoreElements()) {
			String file = (String) e.nextElement();
			if (!lookup.hasNull(file)) {
				storage.deleteFile(file);
			}
		}

		// Update last run
		metadata.putValue(Helpers.staticString("cleanup"), new DataNode(Clock.getTime()));
	}

	/**
	 * Tries primary storage first and falls back to secondary storage, with the same clear flag
	 * for both.
	 */
	private FileStore openStorage(boolean clearFirst) {
		FileStore result = HalFactory.getFileStore(context.getContext(), cacheName, clearFirst);
		if (result == null) {
			result = HalFactory.createFileStore(context.getContext(), cacheName, clearFirst);
		}
		return result;
	}
}
