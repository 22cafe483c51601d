package com.briroto.android.net;

import com.briroto.android.hal.BitmapDrawable2;

/**
 * ShareChecker class.
 */
public interface ShareChecker extends PermissionChecker
{
    /**
     * Adds sharing checks by delivery id and FlagSet to PermissionChecker.
     */
    public void start(AppContext context);
    public void stop();
    public void setActive(boolean active);
    public void saveIndex();
    public TaskQueue getTaskQueue();

	/**
	 * Exposes the cache these checks use.
	 */
	public ObjectCache getMemoryCache();

    public boolean readImage(String deliveryId, BitmapDrawable2 flags);
    public boolean storeImage(String deliveryId, BitmapDrawable2 flags);
    /**
     * The extra flag states whether sharing is already enabled.
     */
    public boolean storeImage(String deliveryId, BitmapDrawable2 flags, boolean sharingAlreadyEnabled);

	public void deleteImage(String groupId);
}
