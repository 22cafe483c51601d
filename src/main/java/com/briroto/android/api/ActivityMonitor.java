package com.briroto.android.api;

import com.briroto.android.core.GCommon;

/**
 * Marks an object that the session holds while it tracks activity (see net.ActivityTimer).
 */
public interface ActivityMonitor extends GCommon
{
}
