/*
 * Declares a comparable invite with type and state codes, name and address fields, visibility,
 * display text, send status, a parent invite, an owning contact, and timestamps.
 */
package com.briroto.android.api;

import com.briroto.android.core.GComparable;

public interface Invite2 extends GComparable
{
    public int getType();

    public int getState();

    public String getName();
    public String getAddress();

    /**
     * Name, both address fields and visibility are the only values this interface lets callers
     * change.
     */
    public void setName(String name);
    public void setAddress(String address);
    public void setAddress2(String address2);

    public int getViewers();
    public String getNote();
    public void setVisible(boolean visible);
    public boolean isVisible();
    public boolean isPending();
    public String getText();
    public String getTitle();
    public String getSubtitle();
    public String getUrl();
    public boolean beginSend();
    public boolean setSent(boolean marked);

    public Invite2 getParent();
    public Contact getOwner();
    public long getCreatedTime();

    public long getLastViewTime();
    public int getViewCount();
}
