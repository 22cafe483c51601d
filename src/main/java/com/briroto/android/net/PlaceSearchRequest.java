/*
 * Runs one place search over HTTP and reports the outcome to an AddressResolver. onBeforeConnect
 * builds the search URL from the saved base URL, locale, center and query, then attaches the
 * access token. onResponse parses the JSON reply into a vector of PlaceResult objects, and
 * onComplete calls onResultReady if that vector exists or onPlacesFailed if not. The _results
 * field is the only link between parsing and completion, so any early return in onResponse leaves
 * it null and becomes a failure report.
 */
package com.briroto.android.net;

import com.briroto.android.api.Place;
import com.briroto.android.api.PlaceInfo;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.json.JsonUtils;

class PlaceSearchRequest extends HttpJob
{
    public PlaceSearchRequest(AppContext host, AddressResolver callback, PlaceInfo params, String locale)
    {
        // Initialize
        super();

        // Save params
        _callback = callback;
        _params = params;
        _locale = locale;

        // Save cache
        _cache = host.getShareChecker();

        // Save stuff from app context
        _baseUrl = host.getBaseUrl();
        // The secure flag and token are read once here, so the request uses the ticket state as it
        // was when the request was created.
        TicketStatus tStatus = host.getTicketStatus();
        _secure = tStatus.isSecure();
        _token = tStatus.getAccessToken();        
    }

    // HttpJob
    @Override
    public void onBeforeConnect()
    {
        // Build path
        StringBuilder builder = new StringBuilder(256);
        // moreParams says whether the URL already has a query string, so the first parameter added
        // below gets '?' and each later one '&'; with locale "en", no location and query "cafe"
        // the URL ends in ?locale=en&query=cafe.
        boolean moreParams = BaseRequest.appendUrl(builder, _secure, _baseUrl, new PlaceSearchPath());

        // Now append parameters
        if (!Helpers.isEmpty(_locale))
        {
            // Check for first parameter
            builder.append(moreParams ? '&' : '?');
            moreParams = true;

            // Append locale
            builder.append("locale=");
            builder.append(_locale);
        }

        GLatLng latLng = _params.getLocation();
        // A center is sent only when present and holding a position, as latitude,longitude, for
        // example location=48.1,11.5.
        if ((null != latLng) && latLng.hasLocation())
        {
            // Check for first parameter
            builder.append(moreParams ? '&' : '?');
            moreParams = true;

            // Append center
            builder.append("location=");
            builder.append(latLng.getLatitude());
            builder.append(',');
            builder.append(latLng.getLongitude());
        }

        String query = _params.getQuery();
        if (!Helpers.isEmpty(query))
        {
            // Check for first parameter
            builder.append(moreParams ? '&' : '?');
            moreParams = true;

            // Append query
            builder.append("query=");
            // The free-text query is URL-encoded so spaces and reserved characters cannot break
            // the query string.
            builder.append(Helpers.urlEncode(query));
        }

        // Set URL
        connection.setUrl(builder.toString());

        // Set auth token
        setAuthToken(_token);
    }

    @Override
    public void onResponse()
    {
        // Check for valid response
        if (!isSucceeded())
        {
            return;
        }

        // Parse the response
        GValue node = JsonUtils.fromJsonString(connection.getResponseString());
        if (null == node)
        {
            // Nothing to parse
            return;
        }

        // Read the result
        String result = node.getString(Helpers.toKey("result"));
        // Anything other than exactly "ok", including a missing result, leaves _results null so
        // onComplete reports failure.
        if (Helpers.isEmpty(result) || !result.equals("ok"))
        {
            // Bad or missing result code
            return;
        }

        // Get to the response element
        GValue response = node.getObject(Helpers.toKey("response"));
        if (null == response)
        {
            return;
        }

        // Get the items
        GValue items = response.getObject(Helpers.toKey("items"));
        if (null == items)
        {
            return;
        }

        // Read items
        int count = items.size();
        // An empty items list still creates an empty vector, which onComplete treats as success.
        _results = new GVector<>(count);
        for (int ii=0; ii<count; ++ii)
        {
            // Read the item
            GValue item = items.getObjectAt(ii);
            double lat = item.getDouble(Helpers.toKey("lat"));
            double lng = item.getDouble(Helpers.toKey("lng"));
            GLatLng latLng = new LatLngPoint(lat, lng);
            String name = item.getString(Helpers.toKey("name"));
            String address = item.getString(Helpers.toKey("address"));
            String url = item.getString(Helpers.toKey("url"));
            String iconUrl = item.getString(Helpers.toKey("icon"));

            // Initialize
            GVector<String> phoneTypes = null;
            GVector<String> phoneNumbers = null;

            // Now read the phone numbers
            GValue pnums = item.getObject(Helpers.toKey("phone_numbers"));
            // Phone vectors stay null unless phone_numbers has at least one entry; entry jj fills
            // position jj of both vectors, keeping each type paired with its number.
            if (null != pnums)
            {
                // Check how many to read
                int pCount = pnums.size();
                if (pCount > 0)
                {
                    // Setup vectors
                    phoneTypes = new GVector<>(pCount);
                    phoneNumbers = new GVector<>(pCount);
                    for (int jj=0; jj<pCount; ++jj)
                    {
                        // Read phone number description
                        GValue pnum = pnums.getObjectAt(jj);

                        // Add to vectors
                        phoneTypes.addElement(pnum.getString(Helpers.toKey("type")));
                        phoneNumbers.addElement(pnum.getString(Helpers.toKey("number")));
                    }
                }
            }

            // Load icon
            AccountTicket icon = new ImageRequest(iconUrl, null);
            icon.setLoader(_cache);

            // Add result to vector
            PlaceResult res = new PlaceResult(latLng, name, address, url, icon, phoneTypes, phoneNumbers);
            _results.addElement(res);
        }
    }

    @Override
    public boolean isValidResponse(int code, int length)
    {
        // Only HTTP 200 with a nonzero body length is accepted; a 204, or a 200 with an empty
        // body, is rejected.
        return ((200 == code) && (0 != length)) ? true : false;
    }

    @Override
    public int getRetryDelay(int attempts)
    {
        // No retries needed
        return -1;
    }

    @Override
    public void onComplete()
    {
        super.onComplete();
        // Null results means onResponse stopped early or never parsed anything, so the caller is
        // told the search failed, with the same params so it can match the report.
        if (null != _results)
        {
            _callback.onResultReady(new PlaceSearchResult(_results, _params));
        }
        else
        {
            _callback.onPlacesFailed(_params);
        }
    }

    @Override
    public void onCleanup()
    {
        // The failure callback runs whenever cleanup happens, whatever onComplete reported.
        super.onCleanup();
        _callback.onPlacesFailed(_params);
    }

    private AddressResolver _callback;
    private PermissionChecker _cache;
    private GVector<Place> _results;
    private PlaceInfo _params;
    private String _baseUrl;
    private String _locale;
    private String _token;
    private boolean _secure;
}
