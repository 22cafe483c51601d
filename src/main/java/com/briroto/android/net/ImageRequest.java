/*
 * Image request that holds a URL, its drawable and a numeric load state, and hands loading to a
 * PermissionChecker loader. The loader's code sets the state. ImageCache.loadImage, for example,
 * sets 1 while loading and 2 on a memory-cache hit, then fires events through dispatchEvent here.
 * Listeners and keyed properties share one CommonSink.
 */
package com.briroto.android.net;

import com.briroto.android.api.Listenable;
import com.briroto.android.api.Notifier;
import com.briroto.android.api.Session;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GDrawable;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

class ImageRequest implements AccountTicket {
	private String				url;
	private GDrawable			image;
	private int					state;
	private PermissionChecker	loader;
	/**
	 * Bit 0 decides whether ImageCache.loadImage checks the memory cache first. The default 3 has
	 * it set, while 0 forces a download.
	 */
	private int					maxAttempts = 3;
	private String				tag;
	private CommonSink			listeners;

	///////////////////////////////////////////////////////////////////////////
	// Construction
	///////////////////////////////////////////////////////////////////////////

	public ImageRequest() {
		url = null;
		image = null;
		state = 0;
		loader = null;
		tag = null;
		listeners = new CommonSink(Helpers.staticString("Image"));
	}

	public ImageRequest(String url, GDrawable image) {
		this.url = url;
		this.image = image;
		// An image given up front counts as loaded (state 2), so load() returns true without
		// calling any loader.
		state = (null != image) ? 2 : 0;
		loader = null;
		tag = null;
		listeners = new CommonSink(Helpers.staticString("Image"));
	}

	///////////////////////////////////////////////////////////////////////////
	// Image Source Implementation
	///////////////////////////////////////////////////////////////////////////

	public int getState() {
		return state;
	}

	public String getUrl() {
		return url;
	}

	public GDrawable getDrawable() {
		return image;
	}

	public boolean load() {
		// Already loading (1) or loaded (2): report success without starting another load.
		if ((2 == state) || (1 == state)) {
			return true;
		}
		// An empty URL counts as done: the image is cleared and true is returned with no loader
		// call.
		if (Helpers.isEmpty(url)) {
			image = null;
			return true;
		}
		if (null == loader) {
			return false;
		}

		// The loader updates and dispatches on the wrapped request, and its return value becomes
		// the result.
		return loader.loadImage(Helpers.wrap(this), url);
	}

	public boolean isLoaded() {
		// Returns false and changes nothing while loading or with no loader. Otherwise it drops
		// the image, resets the state to 0 so the next load() fetches again, and returns true.
		if (1 == state) {
			return false;
		}
		if (null == loader) {
			return false;
		}

		image = null;
		state = 0;
		return true;
	}

	///////////////////////////////////////////////////////////////////////////
	// AccountTicket Implementation
	///////////////////////////////////////////////////////////////////////////

	public void setState(int state) {
		this.state = state;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setImage(GDrawable image) {
		this.image = image;
	}

	public void setLoader(PermissionChecker loader) {
		this.loader = loader;
	}

	public void setMaxAttempts(int maxAttempts) {
		this.maxAttempts = maxAttempts;
	}

	public int getMaxAttempts() {
		return maxAttempts;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

	///////////////////////////////////////////////////////////////////////////
	// Listenable, Propertied Implementation
	///////////////////////////////////////////////////////////////////////////

	public boolean addListener(Notifier listener) {
		return listeners.addListener(listener);
	}

	public boolean removeListener(Notifier listener) {
		return listeners.removeListener(listener);
	}

	public GArray<Notifier> getListeners() {
		return listeners.getListeners();
	}

	public void dispatchEvent(Session session, int source, int event, Object info) {
		// Listeners receive the wrapped request as the event source.
		listeners.dispatchEvent(Helpers.wrap(this), session, source, event, info);
	}

	public boolean hasValue(long property) {
		return listeners.hasValue(property);
	}

	public void setValue(long property, Object value) {
		listeners.setValue(property, value);
	}

	public Object getValue(long property) {
		return listeners.getValue(property);
	}

	public void removeValue(long property) {
		listeners.removeValue(property);
	}

	public Enumeration<Long> getKeys() {
		return listeners.getKeys();
	}

	public void copyValuesFrom(Listenable source) {
		listeners.copyValuesFrom(source);
	}
}
