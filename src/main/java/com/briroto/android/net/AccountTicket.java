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
	public void setDrawable(GDrawable drawable);
    /**
     * The checker is supplied by the caller.
     */
    public void setChecker(PermissionChecker checker);
    /**
     * The flags are a plain int, set and read back whole.
     */
    public void setFlags(int flags);
    public int getFlags();
    public void setTitle(String title);
    public String getTitle();
}
