package com.briroto.android.net;

import com.briroto.android.api.Lockable;

/**
 * ProfileListener class.
 */
public interface ProfileListener extends Lockable
{
	public void start(AppContext context);
	public void stop();
	
	/**
	 * Sharing and receiving are set separately.
	 */
	public void setConnected(boolean connected);
	public void updateConnectivity(boolean connected);
}
