package com.briroto.android.hal;

import android.os.Build;
import android.os.Looper;

import com.briroto.android.net.DiagLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;

/**
 * HttpURLConnection-based connection. Every setter is a no-op until setUrl has opened a
 * connection.
 */
class HttpConnection2 implements HttpConnection
{
    static
    {
        try
        {
            // Turn off keep-alive prior to Froyo
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
                System.setProperty("http.keepAlive", "false");
        }
        catch (Throwable ex)
        {
        }
    }

    public HttpConnection2()
    {
    }

    @Override
    public void setUrl(String url)
    {
        // No URL for you
        try
        {
            DiagLog.log(1, "URL: \"" + url + "\"");
            if (!NetworkMonitor.isConnected())
            {
                // Not connected
                DiagLog.log(1, "[BrirotoHttpConnection.setUrl] Not connected");
                return;
            }
            else
            {
                URL u = new URL(url);
                m_connection = (HttpURLConnection)u.openConnection();
                if (null != m_connection)
                {
                    configureHostname(u, m_connection);
                }
            }
        }
        catch (Throwable ex)
        {
            m_connection = null;
        }

        // Check if we have a connection
        if (null == m_connection)
        {
            DiagLog.log(5, "Failed to open URL: \"" + url + "\"");
        }
    }

    @Override
    public void setConnectTimeout(int timeout)
    {
        // Set the connection timeout
        try
        {
            if (null != m_connection)
            {
                m_connection.setConnectTimeout(timeout);
            }
        }
        catch (Throwable ex)
        {
        }
    }

    @Override
    public void setReadTimeout(int timeout)
    {
        // Set the read timeout
        try
        {
            if (null != m_connection)
            {
                m_connection.setReadTimeout(timeout);
            }
        }
        catch (Throwable ex)
        {
        }
    }

    @Override
    public void setFollowRedirects(boolean follow)
    {
        try
        {
            if (null != m_connection)
            {
                // Set whether or not to follow redirects
                m_connection.setInstanceFollowRedirects(follow);
            }
        }
        catch (Throwable ex)
        {
        }
    }

    /**
     * Despite the name, the value picks the method: WRITE gives POST with output enabled, anything
     * else gives GET.
     */
    @Override
    public void setChunkSize(int sizeOrWriteFlag)
    {
        try
        {
            // Allow connection to parse input
            if (null != m_connection)
            {
                // Store the flag
                m_method = sizeOrWriteFlag;

                m_connection.setDoInput(true);
                if (WRITE == sizeOrWriteFlag)
                {
                    // Set up getting ready to write content for a POST
                    m_connection.setDoOutput(true);
                    m_connection.setRequestMethod("POST");
                }
                else
                {
                    // Set up to perform a GET
                    m_connection.setDoOutput(false);
                    m_connection.setRequestMethod("GET");
                }
            }
        }
        catch (Throwable ex)
        {
        }
    }

    @Override
    public void addHeader(String name, String value)
    {
        // Set the property
        try
        {
            if (null != m_connection)
            {
                m_connection.setRequestProperty(name, value);
            }
        }
        catch (Throwable ex)
        {
        }
    }

    public void setCookie(String cookie, String value)
    {
        // Cookies are not supported here
        Helpers.notImplemented();
    }

    /**
     * The value is stored as the UTF-8 request body, and any earlier body is replaced.
     */
    @Override
    public void setRequestData(String contentType)
    {
        // Clear previous state
        m_body = null;
        m_bodyLen = 0;

        // Get the contents of the body
        if (null != contentType)
        {
            try
            {
                m_body = contentType.getBytes("UTF-8");
                m_bodyLen = m_body.length;
            }
            catch (Throwable ex)
            {
                DiagLog.logThrowable(ex, false);
            }
        }
    }

    @Override
    public void setRequestData(byte[] data, int len)
    {
        m_body = data;
        m_bodyLen = len;
    }

    @Override
    public int getContentSize()
    {
        // Returns the stored method flag, not a content size.
        return m_method;
    }

    @Override
    public void connect()
    {
        // Verify connection
        if (null == m_connection)
        {
            return;
        }

        // Prepare the request
        NetworkPolicy.apply(null);

        // See if we have a body to write
        if (m_bodyLen > 0)
        {
            OutputStream out = null;
            try
            {
                if (null != m_connection)
                {
                    // Fixed-length streaming sends exactly m_bodyLen bytes with no chunked
                    // encoding.
                    m_connection.setFixedLengthStreamingMode(m_bodyLen);
                }

                // Get output stream
                out = openOutput();
                if (null != out)
                {
                    out.write(m_body, 0, m_bodyLen);
                    out.flush();
                }
            }
            catch (Throwable ex)
            {
                DiagLog.logThrowable(ex, false);
            }
            finally
            {
                if (null != out)
                {
                    try
                    {
                        out.close();
                    }
                    catch (Throwable ex2)
                    {
                        DiagLog.logThrowable(ex2, false);
                    }
                    out = null;
                }
            }
        }
    }

    /**
     * Falls back to the "status" header's first token, and maps the known null-challenge
     * IOException to 401. Returns 0 otherwise.
     */
    @Override
    public int getResponseCode()
    {
        // Use the connection, if we have one
        Throwable t = null;
        if (null != m_connection)
        {
            try
            {
                return m_connection.getResponseCode();
            }
            catch (Throwable ex)
            {
                // Remember the exception
                t = ex;
            }

            // Look for the status line in a header as well
            try
            {
                String header = m_connection.getHeaderField("status");
                if (!Helpers.isEmpty(header))
                {
                    int possible = Helpers.parseInt(Helpers.split(header, ' ').elementAt(0));
                    if (possible > 0)
                        return possible;
                }
            }
            catch (Throwable ex)
            {
                // Just log the exception
                DiagLog.logThrowable(ex, false);
            }
        }

        // Possibly authentication error
        if (null != t)
        {
            // Treat this IOException as an authentication failure
            if (t.getClass().equals(IOException.class) && Helpers.safeEquals(t.getMessage(), "Received authentication challenge is null"))
            {
                return 401; // HttpURLConnection.HTTP_UNAUTHORIZED
            }
            DiagLog.log(4, "BrirotoHttpConnection.getResponseCode() threw " + t.getMessage());
        }

        return 0;
    }

    @Override
    public String getResponseHeader(String name)
    {
        try
        {
            if (null == m_connection)
            {
                return null;
            }

            // Return the header value
            return m_connection.getHeaderField(name);
        }
        catch (Throwable ex)
        {
            return null;
        }
    }

    public String getCookie(String name)
    {
        // Cookies are not supported here
        Helpers.notImplemented();
        return null;
    }

    @Override
    public String getResponseString()
    {
        // See if we already have the response text
        if (null != m_responseText)
        {
            return m_responseText;
        }

        // Read back the bytes
        byte[] data = readBody();
        if (null != data)
        {
            // Decode response
            m_responseText = new String(data);
            return m_responseText;
        }

        // No text
        return null;
    }

    /**
     * The stream is read at most once, and later calls return the cached bytes, which may be null.
     */
    @Override
    public byte[] readBody()
    {
        // Read response from the stream if necessary
        if (!m_responseRead)
        {
            readResponse();
        }

        // Return response bytes
        return m_response;
    }

    /**
     * Returns the body length, or the declared content length if no body was read.
     */
    @Override
    public int read()
    {
        // Read the body
        try
        {
            byte[] body = readBody();
            if (null != body)
            {
                return body.length;
            }
            else if (null != m_connection)
            {
                return m_connection.getContentLength();
            }
        }
        catch (Throwable ex)
        {
            DiagLog.logThrowable(ex, false);
        }
        return 0;
    }

    /**
     * Disconnecting can block, so on the main thread the work is handed to the worker pool, which
     * calls close again off the main thread.
     */
    public void close()
    {
        // Disconnect
        if (null != m_connection)
        {
            // When called on the main thread, close the connection
            // on the thread pool's working thread instead.
            try
            {
                if (Looper.myLooper() == Looper.getMainLooper())
                {
                    // Execute on the thread pool
                    WorkerPool.getInstance().submit(new CloseTask(this));

                    // Done
                    return;
                }
            }
            catch (Throwable ex1)
            {
                // Ignore it so the connection can still be closed here
            }

            // Close connection and dump it so it can GC
            try
            {
                m_connection.disconnect();
            }
            catch (Throwable ex2)
            {
            }
            m_connection = null;
        }
    }

    // Open an output stream
    private OutputStream openOutput()
    {
        // Open output stream
        if (null != m_connection)
        {
            try
            {
                return m_connection.getOutputStream();
            }
            catch (Throwable ex)
            {
                DiagLog.logThrowable(ex, false);
            }
        }

        // No output stream
        return null;
    }

    // Open an input stream
    private InputStream openInput()
    {
        // Open input stream
        InputStream stream = null;
        if (null != m_connection)
        {
            try
            {
                stream = m_connection.getInputStream();
            }
            catch (Throwable ex)
            {
                DiagLog.logThrowable(ex, false);
            }
            // On an HTTP error status getInputStream throws, so the error stream carries the
            // response body instead.
            if (null == stream)
            {
                DiagLog.log(4, "Failed to get input stream.  Attempting to get error stream.");
                try
                {
                    stream = m_connection.getErrorStream();
                    DiagLog.log(4, "Error stream: " + ((null == stream) ? "null" : "not null"));
                }
                catch (Throwable ex1)
                {
                    DiagLog.logThrowable(ex1, false);
                }
            }
            try
            {
                // Get the encoding type, if provided
                String encoding = m_connection.getHeaderField("Content-Encoding");
                // The gzip wrapper is applied to whichever stream was obtained, including the
                // error stream.
                if (!Helpers.isEmpty(encoding) && encoding.equalsIgnoreCase("gzip"))
                {
                    // Wrap the input stream for gzip decoding
                    stream = new GZIPInputStream(stream);
                }
            }
            catch (Throwable ex)
            {
                DiagLog.logThrowable(ex, false);
            }
        }

        // Return stream
        return stream;
    }

    // Read response data from the connection's input stream
    private boolean readResponse()
    {
        // Just return, if the input stream has already been
        // read
        if ((null != m_connection) && !m_responseRead)
        {
            // Store that we've tried to read response
            m_responseRead = true;

            InputStream stream = null;
            try
            {
                // Read from the input stream, if we haven't already
                int size = m_connection.getContentLength();
                DiagLog.log(1, "Response content-length: " + size);
                // A content length of 0 leaves m_response null; -1, which means unknown, still
                // reads.
                if (0 == size)
                    return true;

                // Open the input stream
                stream = openInput();
                if (null == stream)
                    return false;

                // Create output stream to buffer response
                ByteArrayOutputStream out = new ByteArrayOutputStream();

                // Read data in chunks up to 8K in size
                byte[] buffer = new byte[(size <= 512) ? 1024 : Math.min(8192, size * 2)];
                int numRead = 0;
                while ((numRead = stream.read(buffer, 0, buffer.length)) >= 0)
                {
                    out.write(buffer, 0, numRead);
                }

                // Store response
                DiagLog.log(1, "Response bytes read: " + out.size());
                m_response = out.toByteArray();

                return true;
            }
            catch (Throwable ex)
            {
                // Dump stack
                DiagLog.logThrowable(ex, false);
            }
            finally
            {
                // Close the input stream
                if (null != stream)
                {
                    try
                    {
                        stream.close();
                    }
                    catch (Throwable ex2)
                    {
                        DiagLog.logThrowable(ex2, false);
                    }
                    stream = null;
                }
            }
        }

        // Failed to read response
        return false;
    }

    /**
     * Uses the browser-compatible hostname verifier for HTTPS connections.
     *
     * @param url the URL connection being made
     * @param conn URL connection to configure
     */
    public static void configureHostname(URL url, HttpURLConnection conn)
    {
        // Check if https is being used for the connection
        if (url.getProtocol().equalsIgnoreCase("https"))
        {
            ((HttpsURLConnection) conn).setHostnameVerifier(new BrowserCompatHostnameVerifier());
        }
    }

    //-----------------
    // Private Members
    //-----------------

    // Request methods
    private static final int READ = 1;
    private static final int WRITE = 2;

    // Connection data
    private HttpURLConnection m_connection;
    private int m_method = READ;
    private byte[] m_body;
    private int m_bodyLen;

    // Response data
    private boolean m_responseRead;
    private byte[] m_response;
    private String m_responseText;
}
