package com.briroto.android.net;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GDrawable;

/**
 * DrawableProvider class.
 */
public interface DrawableProvider extends GCommon
{
    /**
     * Get a drawable by name.
     * 
     * @param name name of the drawable
     * 
     * @return drawable object
     */
    public GDrawable getDrawable(String name);
}
