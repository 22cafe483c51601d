package com.briroto.android.hal;

import android.content.Context;

import com.briroto.android.api.Session;
import com.briroto.android.core.GCommon;

/**
 *  Platform context holds the current application context the platform is running in.
 */
public interface PlatformContext extends GCommon
{
    /**
     *  Sets the application context the platform is running in.
     * @param context Application context to set.
     */
    void setContext(Context context);
    
    /**
     * Get the current platform context.
     * @return Application context used by the platform.
     */
    Context getContext();
    
    /**
     *  Sets platform detector on the context.
     * @param platformDetector ErrorCodes translation object.
     */
    void setPlatformDetector(ErrorCodes platformDetector);
    
    /**
     * Get the error code translator for this platform.
     * @return Error code translation object.
     */
    ErrorCodes getErrorCodes();

    /**
     *  Adds a settings listener to a specified session.
     *
     * @param session Session to add listener to.
     */
    void attach(Session session);

    /**
     * Remove a settings listener from a specified session.
     *
     * @param session Session to remove listener from.
     */
    public void removeSettingsListener(Session session);
}
