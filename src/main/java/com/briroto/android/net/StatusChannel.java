package com.briroto.android.net;

import com.briroto.android.api.Storage;

/**
 * StatusChannel class.
 */
public interface StatusChannel extends Storage
{
	/**
	 * The context must be set before channels are added.
	 */
	public void start(AppContext context);
	public void stop();
    public void setActive(boolean active);

    /**
     * Adds a location channel to this hub.
     */
    public void setHandoff(LocationSource2 channel);
}
