package com.briroto.android.net;

import com.briroto.android.api.Lockable;

/**
 * ProfileListener class.
 */
public interface ProfileListener extends Lockable
{
	public void setContext(AppContext context);
	public void stop();
	
	/**
	 * Sharing and receiving are set separately.
	 */
	public void setSharing(boolean sharing);
	public void setReceiving(boolean receiving);
}
