package com.briroto.android.core;

//!! Common interface for most of the framework objects
public interface GCommon
{
}
