package com.briroto.android.net;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GScheduler;
import com.briroto.android.hal.Blockable;
import com.briroto.android.hal.BitmapDrawable2;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.HttpConnection;
import com.briroto.android.hal.ThreadHelper;

/**
 * Simple little class for sending HTTP requests and returning their associated responses.
 */
class HttpRequestSender extends SchemeHandler
{
    /**
     * Creates an HttpRequestSender
     *
     * @param scheduler      Scheduler for running jobs.
     */
    public HttpRequestSender(GScheduler scheduler)
    {
        // Keep track of our scheduler and create the lock for our connections.
        m_scheduler = scheduler;
        m_lock = HalFactory.createLock();
        m_connections = new GVector<HttpConnection>();

        // Set the scheme we are looking for as http.
        setScheme(Helpers.staticString("http"));
    }

    @Override
    public boolean matchesScheme(ParsedUri uri)
    {
        String scheme = uri.getScheme();
        // Matches any scheme that starts with "http", so "https" is handled here as well.
        return (!Helpers.isEmpty(scheme) && (0 == scheme.indexOf("http", 0)));
    }

    /**
     * Fetches the image at the given URI, trying up to 5 times.
     *
     * @param response  ParsedUri containing the URI that should be fetched.
     *
     * @return  Image object if it was fetched, otherwise null.
     */
    public GCommon resolve(ParsedUri response)
    {
        // Create our uri string.
        String uri = response.getUriString();

        // Create a retry backoff so we can track our next delay.
        RetryBackoff backoff = new RetryBackoff();
        // Backoff starts at 5000 ms; the connect timeout, the read timeout, the closer delay and
        // the sleep between attempts all come from this one object.
        backoff.setInitialDelay(5000);

        // Create the connection and try to execute this request a maximum of 5 times.
        for (int ii = 0; ii < 5; ++ii)
        {
            try
            {
                // Create and prepare the connection for this request.
                HttpConnection connection = HalFactory.createHttpConnection();
                // Each attempt builds a new connection, because a connection that failed or was
                // closed cannot be reused.
                setUrl(connection, uri);

                // Set the timeouts on the connection.
                connection.setConnectTimeout(backoff.computeNextDelay());
                connection.setReadTimeout(backoff.getMaxDelay());

                // Create a connection closer so we can schedule that to disconnect the connection in
                // case we exceed the timeout.
                ConnectionCloser closer = new ConnectionCloser(this, connection);
                // The closer is a watchdog: if connect() hangs past the wait timeout, the
                // scheduler closes the connection and connect() returns.
                m_scheduler.postDelayed(closer, backoff.getWaitTimeout());

                // Register this connection so we can close it in case we are stopped. Then attempt the
                // connection and unregister it. Finally, remove the connection closer since we no longer
                // need it.
                registerConnection(connection);
                // A connect failure is only logged, so the response is still read; a failed read
                // yields a null bitmap and a retry.
                try
                {
                    connection.connect();
                }
                catch (Exception ex)
                {
                    DiagLog.logThrowable(ex, false);
                }
                // The connection is unregistered before the closer is aborted, so stop() can no
                // longer close a connection that this method has finished with.
                unregisterConnection(connection);
                closer.abort();
                // Both steps are needed: abort() covers a closer that is already running, and
                // cancel() removes one still queued.
                m_scheduler.cancel(closer);

                // Now execute the request.
                BitmapDrawable2 bitmap = readResponse(connection);

                // Close the connection in case it was kept open.
                connection.close();

                // If we got the image, then return it.
                if (null != bitmap)
                {
                    // Return our image.
                    return bitmap;
                }
            }
            catch (Exception ex)
            {
                // Any exception fails only the current attempt; the loop sleeps and retries until
                // all 5 attempts are used.
                DiagLog.logThrowable(ex, false);
            }

            // Wait some number of milliseconds before trying again.
            ThreadHelper.sleep(backoff.nextDelay());
        }

        // We failed.
        return null;
    }

    /**
     * Stops the sender.
     */
    @Override
    public void stop()
    {
        // Cause the send to fail immediately by closing all open connections.
        closeAllConnections();
    }

    /**
     * Sets the HttpConnection's url and configures it as a request without a body.
     *
     * @param connection  HttpConnection to send the request.
     * @param url         Url to send to the server.
     */
    public static void setUrl(HttpConnection connection, String url)
    {
        // Configure the request using a null post body and content type.
        configureRequest(connection, url, null, null);
    }

    /**
     * Configures the HttpConnection object for sending a request to the particular url.
     *
     * @param connection   HttpConnection object to configure.
     * @param url          Url for calling the request against.
     * @param postBody     Optional post body that will be sent with the request.
     * @param contentType  Optional HTTP header content type for the post body. Can be null.
     */
    public static void configureRequest(HttpConnection connection, String url, String postBody, String contentType)
    {
        // Set the unescaped url.
        connection.setUrl(url);

        // Prepare the post data or mark as a GET request.
        if (!Helpers.isEmpty(postBody))
        {
            // Set the chunk size for posting.
            connection.setChunkSize(2);

            // Write the post information into the request and then set the content type if we
            // have one.
            connection.setRequestData(postBody);

            if (!Helpers.isEmpty(contentType))
            {
                connection.addHeader(Helpers.staticString("Content-Type"), contentType);
            }
        }
        else
        {
            // Set the chunk size for this request as GET which sends no data.
            connection.setChunkSize(1);
        }
    }

    /**
     * Returns a drawable only for a 200 response with a positive length whose bytes decode as an
     * image; any other result gives null, which counts as a failed attempt.
     */
    public static BitmapDrawable2 readResponse(HttpConnection connection)
    {
        // Read the response code.
        int responseCode = connection.getResponseCode();

        // Read the content length we received in the header.
        int len = connection.read();

        // We will return parsed bitmap if we need it.
        BitmapDrawable2 bitmap = null;

        // If the response code was a 200, then we can create the bitmap from the data.
        if ((200 == responseCode) && (0 < len))
        {
            // Create a bitmap drawable so we can read in the details. Pass a null callback as we are only
            // interested in detecting invalid images ahead of time.
            bitmap = (BitmapDrawable2)GFactory.createDrawable(null);

            // Now read the body into our bitmap.
            bitmap.setData(connection.readBody(), len, false);

            // If parsing of the drawable fails, discard it.
            if (!bitmap.setReady(true))
            {
                // An undecodable body is dropped, so a corrupt image triggers a retry instead of
                // being returned.
                bitmap = null;
            }
        }

        // Return the bitmap object.
        return bitmap;
    }

    private void registerConnection(HttpConnection connection)
    {
        try
        {
            // If block() or the list call throws, unblock is skipped and the lock stays held; the
            // exception is swallowed.
            m_lock.block();
            m_connections.addElement(connection);
            m_lock.unblock();
        }
        catch (Exception ex) {}
    }

    private void unregisterConnection(HttpConnection connection)
    {
        try
        {
            m_lock.block();
            m_connections.removeElement(connection);
            m_lock.unblock();
        }
        catch (Exception ex) {}
    }

    private void closeAllConnections()
    {
        try
        {
            m_lock.block();
            int len = m_connections.size();
            for (int ii = 0; ii < len; ++ii)
            {
                // Closing happens while the lock is held, so no connection can register or
                // unregister while the list is walked.
                m_connections.elementAt(ii).close();
            }
            m_lock.unblock();
        }
        catch (Exception ex) {}
    }

    //--------------------------------------------------------------------------------------------

    private GScheduler m_scheduler;
    private Blockable m_lock;
    private GVector<HttpConnection> m_connections;
}
