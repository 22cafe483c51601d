package com.briroto.android.net;

import com.briroto.android.api.AppConfig;

public interface ShareInfo extends AppConfig
{
    public void setContext(AppContext context);
    public void stop();

    public void setActive(boolean haltActivity);

    public String getAppKey();
    public String getAppSecret();
    public String getRegion();
    public String getLocale();
    public String getCountry();
    public String getCarrier();
    /**
     * Maps one error code to another.
     */
    public int mapCode(int errorCode);
    
}
