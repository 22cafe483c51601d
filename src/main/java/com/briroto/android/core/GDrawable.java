package com.briroto.android.core;

//!! Type of the object intended to be drawn provide by the platform specific code
public interface GDrawable extends GCommon
{
}
