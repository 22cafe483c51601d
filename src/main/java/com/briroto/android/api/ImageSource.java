/*
 * Declares a listenable image source with a URL, drawable, state code and load trigger.
 */
package com.briroto.android.api;

import com.briroto.android.core.GDrawable;

public interface ImageSource extends Listenable
{
    public String getUrl();
    public GDrawable getDrawable();
    public int getState();
    public boolean isLoaded();
    public boolean load();
}
