/*
 * Fetches a flight status document from one URL and reports it to a FlightStatusCallback. A
 * response counts only if it is HTTP 200 with a non-zero body, and the job asks for a retry delay
 * of -1. onResponse reads the body, rewrites its loosely quoted text into JSON, and parses a
 * position, a flight number record and a service flag into fields. onComplete then hands those
 * fields to the callback. An empty body marks the job failed, while a body that does not parse
 * still succeeds and reports null information.
 */
package com.briroto.android.net;

import com.briroto.android.core.GFactory;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Clock;
import com.briroto.android.hal.Helpers;
import com.briroto.android.json.JsonUtils;

import java.net.HttpURLConnection;

class GogoFlightStatusJob extends HttpJob
{
    /************
     * INTERNAL *
     ************/

    public GogoFlightStatusJob(FlightStatusCallback callback, String url)
    {
        //  Setup
        m_callback = callback;
        m_url = url;
        m_serviceActive = false;
    }

    /************
     * OPERATORS *
     *************/

    @Override
    public void onBeforeConnect()
    {
        connection.setUrl(m_url);
    }

    @Override
    public void onResponse()
    {
        //  Request failed
        if (!isSucceeded())
        {
            // A failed request leaves all parsed fields unset, and onComplete then calls
            // onFlightUnavailable.
            return;
        }

        //  Read the response
        m_response = connection.getResponseString();
        if (Helpers.isEmpty(m_response))
        {
            // Clearing succeeded makes onComplete report the flight as unavailable instead of
            // passing on an empty response.
            succeeded = false;
            return;
        }

        //  Clean up and parse
        String json = cleanJson(m_response);
        DiagLog.log(2, "[GogoFlightStatusJob.onProcessResponse] Respose data");
        DiagLog.logPacket(json);
        if (!Helpers.isEmpty(json))
        {
            GValue values = JsonUtils.fromJsonString(json);
            if (null != values)
            {
                // All three results come from the same parsed tree; a missing flightInfo object
                // gives null for both the location and the flight number info.
                m_flightInfo = parseFlightInfo(values);
                m_flightNumberInfo = buildFlightNumberInfo(values);
                m_serviceActive = isServiceActive(values);
            }
        }
    }

    @Override
    public boolean isValidResponse(int responseCode, int totalBytes)
    {
        return ((HttpURLConnection.HTTP_OK == responseCode) && (0 != totalBytes));
    }

    @Override
    public int getRetryDelay(int requestCount)
    {
        // Asks for a delay of -1 whatever the attempt count.
        return -1;
    }

    @Override
    public void onComplete()
    {
        super.onComplete();

        if (!isSucceeded())
        {
            m_callback.onFlightUnavailable();
            return;
        }

        if (null != m_flightInfo)
        {
            m_callback.onFlightInfo(m_flightInfo);
        }
        // Called on every successful job with the raw response text, even when flightInfo or
        // serviceInfo was absent.
        m_callback.onFlightNumber(m_response, m_flightNumberInfo, m_serviceActive);
    }

    @Override
    public void onCleanup()
    {
        super.onCleanup();
    }

    /**********
     * PRIVATE *
     ***********/

    private String cleanJson(String rawJson)
    {
        // Converts single-quoted text with loose keys into JSON. For example, {'city':'a:b'}
        // becomes {city:'a:b'} after the first replacement and {city:'a b'} after the backward
        // walk blanks the colon inside the value. Quoting the bare keys then gives {"city":'a b'},
        // and the final quote swap gives {"city":"a b"}.
        char jsonChar;
        boolean inQuote = false;

        if(Helpers.isEmpty(rawJson))
        {
            return null;
        }

        // Strips the quotes from keys made only of letters, so 'name': becomes name:.
        String replaceRegex = "'([A-Za-z]+)':";
        String replaceWith = "$1:";
        String json = Helpers.replaceAll(rawJson, replaceRegex, replaceWith);

        char[] cleanedJson = Helpers.toCharArray(json);
        int size = cleanedJson.length;

        //  Walk backwards so that a quote preceded by ':' opens the value
        for (int i = size-1; i >= 0; i--)
        {
            jsonChar = cleanedJson[i];
            if (inQuote)
            {
                switch(jsonChar)
                {
                    case '\'':
                    {
                        //  Opening quote of the value
                        if ((i > 0) && (':' == cleanedJson[i-1]))
                        {
                            inQuote = false;
                        }
                        else 
                        {
                            //  Blank out the character
                            cleanedJson[i] = ' ';
                        }
                        break;
                    }
                    // Double quotes inside a value are blanked so they cannot end the string once
                    // the single quotes become double quotes.
                    case '\"':
                    {
                        //  Blank out the character
                        cleanedJson[i] = ' ';
                        break;
                    }
                    // Colons inside values are blanked so the bare-key pattern used later cannot
                    // mistake value text such as a:b for a key.
                    case ':':
                    {
                        //  Blank out the character
                        cleanedJson[i] = ' ';
                        break;
                    }
                    // A backslash and the character after it both become spaces, so an escape such
                    // as \n leaves two blanks.
                    case '\\':
                    {
                        //  Blank out the character, also the following char
                        cleanedJson[i] = ' ';
                        if ((i+1) < size)
                        {
                            cleanedJson[i+1] = ' ';
                        }
                        break;
                    }
                }
            }
            else if ('\'' == jsonChar)
            {
                // Outside a value, a single quote starts the region, because walking backwards
                // meets a value's closing quote first.
                inQuote = true;
            }
        }

        String newdata = new String();
        newdata = Helpers.fromCharArray(cleanedJson);
        // Wraps each run of letters followed by a colon in double quotes, turning name: into
        // "name":.
        replaceRegex = "([A-Za-z]+):";
        replaceWith = "\"$1\":";
        newdata = Helpers.replaceAll(newdata, replaceRegex, replaceWith);
        String slashRegex = "https//";
        newdata = newdata.replace(slashRegex, "https://");
        json = newdata;

        String regex = "'";
        // The single quotes still left, which are the value delimiters, become double quotes.
        json = json.replace(regex, "\"");

        return json;
    }

    /**
     * Builds a location stamped with the current Clock time from flightInfo's latitude and
     * longitude, with speed and altitude when present and NaN for the other fields. Returns null
     * when flightInfo is missing, when the coordinate check fails, or when either coordinate
     * converts to NaN.
     */
    private GLocation parseFlightInfo(GValue values)
    {
        GValue flightInfo = values.getObject(Helpers.staticString("flightInfo"));
        if (null == flightInfo)
        {
            return null;
        }

        //  Latitude and longitude are expected
        String latKey = Helpers.staticString("latitude");
        String lngKey = Helpers.staticString("longitude");
        // Parsing goes ahead only when hasNull reports true for both coordinate keys.
        if (flightInfo.hasNull(latKey) && flightInfo.hasNull(lngKey))
        {
            double lat = Helpers.toDouble(flightInfo.getString(latKey));
            double lng = Helpers.toDouble(flightInfo.getString(lngKey));
            if (Double.isNaN(lat) || Double.isNaN(lng))
            {
                return null;
            }

            //  Pull out the optional remaining information
            String speedKey = Helpers.staticString("hSpeed");
            String altKey = Helpers.staticString("altitude");
            // Speed and altitude fall back to NaN when hasNull reports false for their keys.
            float speed = (flightInfo.hasNull(speedKey)) ? (float) Helpers.toDouble(flightInfo.getString(speedKey)) : Float.NaN;
            float altitude = (flightInfo.hasNull(altKey)) ? (float) Helpers.toDouble(flightInfo.getString(altKey)) : Float.NaN;
            return GFactory.createLocation(Clock.getTime(), lat, lng, speed, Float.NaN, altitude, Float.NaN, Float.NaN);
        }

        return null;
    }

    /**
     * Copies flightInfo's flight number, tail number and destination airport code into a new value
     * under snake_case keys, adding the airline code when present. Returns null if flightInfo is
     * missing or any of the three required strings is empty.
     */
    private GValue buildFlightNumberInfo(GValue values)
    {
        GValue flightInfo = values.getObject(Helpers.staticString("flightInfo"));
        if (null == flightInfo)
        {
            return null;
        }

        //  Flight number, tail number and destination are mandatory
        String flightNumberInfo = flightInfo.getString(Helpers.staticString("flightNumberInfo"));
        String tailNumber = flightInfo.getString(Helpers.staticString("tailNumber"));
        String destinationCode = flightInfo.getString(Helpers.staticString("destinationAirportCode"));
        if ((Helpers.isEmpty(flightNumberInfo)) || (Helpers.isEmpty(tailNumber)) || (Helpers.isEmpty(destinationCode)))
        {
            return null;
        }

        //  Pull out the other optional pieces
        String airlineCode = flightInfo.getString(Helpers.staticString("airlineCode"));

        GValue flight = GFactory.createIntValue(2);
        flight.put(Helpers.staticString("airline_flight_no"), flightNumberInfo);
        flight.put(Helpers.staticString("tail_number"), tailNumber);
        flight.put(Helpers.staticString("destination_airport_code"), destinationCode);

        //  Airline code is optional
        if (!Helpers.isEmpty(airlineCode))
        {
            flight.put(Helpers.staticString("airline_code"), airlineCode);
        }

        return flight;
    }

    /**
     * True only when serviceInfo exists and its service entry matches Active; a missing
     * serviceInfo gives false.
     */
    private boolean isServiceActive(GValue values)
    {
        GValue serviceInfo = values.getObject(Helpers.staticString("serviceInfo"));
        if (null == serviceInfo)
        {
            return false;
        }

        String serviceStatus = serviceInfo.getString(Helpers.staticString("service"));
        return Helpers.isEqual(serviceStatus, Helpers.staticString("Active"));
    }

    private FlightStatusCallback m_callback;
    private String m_url;
    private String m_response;
    private GLocation m_flightInfo;
    private GValue m_flightNumberInfo;
    /**
     * Stays false unless a parsed response reports an active service.
     */
    private boolean m_serviceActive;
}
