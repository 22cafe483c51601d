package com.briroto.android.net;

import com.briroto.android.api.ProfileManager;

/**
 * ProfileListener class.
 */
public interface ProfileListener extends ProfileManager
{
	public void setContext(AppContext context);
	public void stop();
	
	/**
	 * Sharing and receiving are set separately.
	 */
	public void setSharing(boolean sharing);
	public void setReceiving(boolean receiving);
}
