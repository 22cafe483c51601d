package com.briroto.android.api;

import com.briroto.android.core.GComparable;
import com.briroto.android.core.GDataListener;

/**
 * Wrapper for the Identity data.
 *
 */
public interface Identified extends GComparable, GDataListener
{
    /**
     * Accessor for primary identifier.
     *
     * @return identifier
     */
    public String getId();

    /**
     * Accessor for the display name.
     *
     * @return name
     */
    public String getName();

    /**
     * Accessor for the image source.
     *
     * @return source
     */
    public ImageSource getIcon();
}
