package com.briroto.android.net;

import com.briroto.android.api.ImageSource;
import com.briroto.android.core.GCommon;

/**
 * PermissionChecker class.
 */
public interface PermissionChecker extends GCommon
{
    /**
     * Checks the given image and name.
     * 
     * @return value
     */
    public boolean loadImage(ImageSource invite, String inviteListener);
    
    /**
     * Checks the given image and name for receiving.
     * 
     * @return value
     */
    public boolean fetchImage(ImageSource invite, String inviteListener);
    
    /**
     * Checks the given image and name with an extra flag.
     * 
     * @return value
     */
    public boolean enqueueFetch(ImageSource invite, String inviteListener, boolean sharingAlreadyEnabled);
    
    /**
     * Is valid name status.
     * 
     * @param name target name
     * 
     * @return boolean flag of valid name
     */
    public boolean removeImage(String name);
    
    /**
     * Called when memory is low.
     */
    public void onLowMemory();
}
