/*
 * Splits a URI string into scheme, authority, host, port, path, query and path segments. The
 * static parse method stores each part in a new UriParser, which exposes them through the
 * ParsedUri getters. parse moves an index n forward through the string and returns early once n
 * passes its end, leaving the later parts null. A fragment is never stored; it only marks where
 * the query ends.
 */
package com.briroto.android.net;

import com.briroto.android.core.GArray;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/* package */ class UriParser implements ParsedUri
{
    /**
     * Only the raw string is set here; every other field stays null until parse fills it.
     */
    public UriParser(String uriString)
    {
        _uriString = uriString;
    }

    @Override
    public String getUriString()
    {
        return _uriString;
    }

    @Override
    public String getScheme()
    {
        return _scheme;
    }

    @Override
    public String getAuthority()
    {
        return _authority;
    }

    @Override
    public String getHost()
    {
        return _host;
    }

    @Override
    public String getPort()
    {
        return _port;
    }

    @Override
    public String getQuery()
    {
        return _query;
    }

    @Override
    public String getPath()
    {
        return _path;
    }

    @Override
    public GArray<String> getPathSegments()
    {
        return _pathSegments;
    }

    public static ParsedUri parse(String uriString)
    {
        UriParser uri = new UriParser(uriString);
        int i = 0;
        int n = 0;

        // If this URI contains a Scheme component, keep it.
        i = uriString.indexOf(':');
        // Everything before the first ':' becomes the scheme, and n then points just past that
        // ':'.
        if (-1 != i)
        {
            uri._scheme = Helpers.substring(uriString, n, i);
            n = i + 1;
        }
        if (n > uriString.length())
        {
            return uri;
        }

        // Parse the URI path.
        uri._pathSegments = Helpers.split(Helpers.substringFrom(uriString, n), "/");

        // Skips the two characters after the ':', the "//" before an authority. For "a:b", n
        // becomes 4, which is past length 3, so parse returns with only the scheme and segments
        // set.
        n = (n + 2);
        if (n > uriString.length())
        {
            return uri;
        }
        String restOfUri = Helpers.substringFrom(uriString, n);

        // If this URI contains an Authority component, keep it.
        i = restOfUri.indexOf('/');
        if (-1 == i)
        {
            i = restOfUri.length();
        }
        uri._authority = Helpers.substring(restOfUri, 0, i);
        if (null != uri._authority)
        {
            // Without an '@' the whole authority is kept. With one, the substring starts just
            // after the '@', so the host does not include it.
            int at = uri._authority.indexOf('@') + 1;
            String userHostPort = Helpers.substringFrom(uri._authority, at);

            // For "host:8080" the port is "8080" and the host is "host"; without a ':' the port is
            // null and the host is the whole string.
            int port = userHostPort.indexOf(':');
            if (-1 == port)
            {
                port = userHostPort.length();
                uri._port = null;
            }
            else
            {
                uri._port = Helpers.substring(userHostPort, (port + 1), userHostPort.length());
            }
            uri._host = Helpers.substring(userHostPort, 0, port);
        }
        // n now indexes the '/' that starts the path, or the end of the string when there is no
        // '/'.
        n = (n + i);
        if (n > uriString.length())
        {
            return uri;
        }

        // The Path runs up to the Query component, if there is one.
        restOfUri = Helpers.substringFrom(uriString, n);
        i = restOfUri.indexOf('?');
        if (-1 == i)
        {
            // Without a '?' the path runs to the end of the string, including any '#'. n then
            // passes the end and the query stays null.
            i = uriString.length();
        }
        else
        {
            i = (n + i);
        }
        uri._path = Helpers.substring(uriString, n, i);
        
        n = (i + 1);
        if (n > uriString.length())
        {
            return uri;
        }

        // The Query runs up to the Fragment component, if there is one.
        restOfUri = Helpers.substringFrom(uriString, n);
        i = restOfUri.indexOf('#');
        if (-1 == i)
        {
            i = uriString.length();
        }
        else
        {
            i = (n + i);
        }
        uri._query = Helpers.substring(uriString, n, i);

        return uri;
    }

    private String _uriString;
    private String _scheme;
    private String _authority;
    private String _host;
    private String _port;
    private String _query;
    private String _path;

    private GVector<String> _pathSegments;
}
