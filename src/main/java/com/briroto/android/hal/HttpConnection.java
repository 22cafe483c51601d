package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

/**
 *  Provides basic HTTP methods.
 */
public interface HttpConnection extends GCommon
{
    /**
     *  Sets the URL for the connection.
     * @param url URL for HTTP connection.
     */
    void setUrl(String url);
    
    /**
     *  Sets the connection timeout.
     * @param millis Connection timeout.
     */
    void setConnectTimeout(int millis);
    
    /**
     *  Sets the read timeout.
     * @param millis Read timeout.
     */
    void setReadTimeout(int millis);

    /**
     *  Sets the chunk size of the HTTP request.
     *
     * @param len Requested chunk size.
     */
    void setChunkSize(int len);
    
    /**
     *  Adds a header to the HTTP request.
     *
     * @param key Name of the header to add.
     * @param value Value of the specified header name.
     */
    void addHeader(String key, String value);
    
    /**
     *  Sets a cookie for this request.
     * @param key Name of the cookie.
     * @param value Value of the cookie.
     */
    void setCookie(String key, String value);

    /**
     *  Sets the body of the request, as UTF-8 text.
     * @param type Body text.
     */
    void setRequestData(String type);

    /**
     *  Writes the body of the request.
     *
     * @param data Data to write.
     * @param position Length or position within the data.
     */
    void setRequestData(byte[] data, int position);
    
    /**
     *  Sets whether redirects are followed.
     * @param follow True to follow redirects for HTTP connection.
     */
    void setFollowRedirects(boolean follow);

    /**
     *  Returns the content size.
     *
     * @return Size of the content.
     */
    int getContentSize();
    
    /**
     *  Initiate a connection with the provided URL.
     */
    void connect();
    
    /**
     *  Receives the HTTP response code.
     *
     * @return int Numeric response code from server.
     */
    int getResponseCode();
    
    /**
     *  Returns the contents of a specified header.
     *
     * @param key Name of header to get value for.
     * @return String that is the value of the requested header.
     */
    String getResponseHeader(String key);
    
    /**
     *  Returns a cookie given a key.
     * @param key Lookup key of cookie.
     * @return Value of cookie.
     */
    String getCookie(String key);
    
    /**
     *  Reads the contents of a connection as a String.
     *
     * @return String contents read from connection.
     */
    String getResponseString();
    
    /**
     *  Reads the body of the HTTP response.
     *
     * @return byte[] containing data read from connection.
     */
    byte[] readBody();
    
    /**
     * Read from the connection.
     * @return Value read.
     */
    int read();

    /**
     *  Closes the connection.
     */
    void close();
}
