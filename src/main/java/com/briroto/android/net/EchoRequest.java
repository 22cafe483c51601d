/*
 * Sends an echo request with the given data appended to the query, and reports success only when
 * the parsed result label is "ok". The constructor and cancel both point parser at the same
 * ResponseStatusHandler that handleResponse reads.
 */
package com.briroto.android.net;

class EchoRequest extends BaseRequest
{
    private String echoData;

    private ResponseStatusHandler response;

    public boolean appendPath(StringBuilder url)
    {
        url.append("users/self/echo?data=");
        url.append(echoData);
        return true;
    }

    @Override
    public int getRequestType()
    {
        return 2;
    }

    public boolean handleResponse()
    {
        if (response.label.equals("ok")) {
            return true;
        }

        return false;
    }

    public void cancel()
    {
        // Both fields are replaced together so handleResponse reads the object the parser will
        // fill, not a stale one.
        response = new ResponseStatusHandler();
        this.parser = response;
    }

    public EchoRequest(final AppContext session, final String echoData)
    {
        this.echoData = echoData;

        this.response = new ResponseStatusHandler();
        this.parser = response;
    }
}
