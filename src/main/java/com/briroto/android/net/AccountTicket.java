package com.briroto.android.net;

import com.briroto.android.api.ImageSource;
import com.briroto.android.core.GDrawable;

/**
 * AccountTicket interface.
 */
public interface AccountTicket extends ImageSource
{
	public void setState(int state);
	public void setUrl(String url);
	public void setImage(GDrawable drawable);
    /**
     * The checker is supplied by the caller.
     */
    public void setLoader(PermissionChecker checker);
    /**
     * The flags are a plain int, set and read back whole.
     */
    public void setMaxAttempts(int flags);
    public int getMaxAttempts();
    public void setTag(String title);
    public String getTag();
}
