package com.briroto.android.net;

import com.briroto.android.core.GCommon;

/**
 * PropertyItem interface.
 */
public interface PropertyItem extends GCommon
{
    /**
     * Type, name and value are read-only.
     */
    public int getType();
    public String getName();
	public String getValue();
}
