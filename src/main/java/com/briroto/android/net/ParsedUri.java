/*
 * Read-only view of a parsed URI, giving the original string, each component as a string, and the
 * path split into segments.
 */
package com.briroto.android.net;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

public interface ParsedUri extends GCommon
{
    public String getUriString();
    public String getScheme();
    public String getAuthority();
    public String getHost();
    public String getPort();
    public String getQuery();
    public String getPath();
    public GArray<String> getPathSegments();
}
