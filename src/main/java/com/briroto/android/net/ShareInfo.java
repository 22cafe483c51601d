package com.briroto.android.net;

import com.briroto.android.api.Messenger;

public interface ShareInfo extends Messenger
{
    public void start(AppContext context);
    public void stop();

    public void setActive(boolean haltActivity);

    public String getFacebookToken();
    public String getTwitterConsumerKey();
    public String getTwitterConsumerSecret();
    public String getTwitterOAuthToken();
    public String getTwitterOAuthTokenSecret();
    public String getEvernoteToken();
    /**
     * Returns the authorization state for one network.
     */
    public int getAuthState(int errorCode);
    
}
