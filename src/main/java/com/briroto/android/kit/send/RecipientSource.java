package com.briroto.android.kit.send;

/**
 * Where a recipient was obtained from.
 */
public enum RecipientSource {
	/**
	 * The constructors always start from CONTACT; other sources must be set with setSource.
	 */
	SEARCH_CONTACT,
	SEARCH_RECENT,
	CONTACT,
	RECENT,
	MANUALLY_TYPED
}
