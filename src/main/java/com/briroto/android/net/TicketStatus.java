package com.briroto.android.net;

import com.briroto.android.core.GValue;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLocation;

/**
 * TicketStatus class.
 */
public interface TicketStatus extends GCommon
{
    /**
     * init takes the context and the backing container together.
     */
    public void init(AppContext context, final GValue container);
    public void stop();

    public void setActive(boolean active);

    public void setSharing(boolean sharing);
    public boolean isActive();
    public void setReceiving(boolean receiving);

    /**
     * The location is stored with its timestamp.
     */
    public void setLocation(long timestamp, GLocation location);
    public String getUrl();
    public String getUserId();
    public String getAccessCode();
    public void clearLocation();

    public int getState();
    public void setState(int state);
    public int getType();
    /**
     * allowPending controls whether pending transfers may be updated.
     */
    public void updateTransfer(TransferTask task, boolean allowPending);
    /**
     * canTransfer checks the task against the given mode.
     */
    public boolean canTransfer(TransferTask task, int mode);
    public boolean removeTransfer(TransferTask task);

    public void reset();
    public String getName();

    /**
     * Frozen, pending and expired are separate checks; getExpireTime gives the time behind expiry.
     */
    public boolean isFrozen();
    public boolean isPending();
    public boolean hasPending();
    public boolean isExpired();
    public long getExpireTime();

    public int getCount();

    public void setCount(int count);

    public void clearTransfers();

    public boolean isRestricted();

    /**
     * A restriction is set by mode and cleared by resetRestriction.
     */
    public void setRestriction(int restrictionMode);
    public void resetRestriction();
}
