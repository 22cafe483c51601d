package com.briroto.android.net;

import com.briroto.android.hal.BitmapDrawable2;
import com.briroto.android.hal.Helpers;

/**
 * POST job that expects an image. A JSON reply means failure and aborts the job.
 */
class PostRequest extends HttpJob
{
    public PostRequest()
    {
        // The content type is checked by default.
        checkContentType = true;
    }

    public PostRequest(AppContext session, AccountTicket task, String url, String postBody)
    {
        this.session = session;
        this.task = task;
        this.url = url;
        this.postBody = postBody;

        checkContentType = true;

        // Set state to "connecting"
        task.setState(1);
    }

    @Override
    public void onBeforeConnect()
    {
        HttpRequestSender.configureRequest(connection, url, postBody, contentType);
    }

    @Override
    public void onResponse()
    {
        // Quit if request not successful
        if (!isSucceeded())
        {
            return;
        }

        // Reject JSON responses when checking the content type
        if (checkContentType)
        {
            String expectedType = "application/json";

            final String key = "Content-Type";
            String actualType = connection.getResponseHeader(Helpers.literal(key));

            // An exact match is needed. A type with a parameter such as a charset passes the
            // check.
            if (!Helpers.isEmpty(actualType)
                && actualType.equals(expectedType))
            {
                DiagLog.logPacket(connection.getResponseString());

                abort();
                return;
            }
        }

        response = HttpRequestSender.readResponse(connection);
    }

    @Override
    public boolean isValidResponse(int status, int size)
    {
        return ((200 == status) && (0 != size));
    }

    @Override
    public void onComplete()
    {
        super.onComplete();

        if (!session.isStarted())
        {
            return;
        }

        // After more than five failures with no image, the job gives up, reports state 3 and
        // aborts.
        if ((null == response) && (failCount > 5))
        {
            // Give up after too many failures
            task.setState(3);
            task.dispatchEvent(session, 7, 1, task);

            // Cancel request
            abort();
            return;
        }

        if (null == response)
        {
            return;
        }

        task.setImage(response);

        // Update state
        task.setState(2);

        // Notify listeners the ticket has been updated
        task.dispatchEvent(session, 7, 1, task);
    }

    @Override
    public void onCleanup()
    {
        super.onCleanup();

        // Nothing is reported once the session has stopped.
        if (!session.isStarted())
        {
            return;
        }

        task.setState(3);
        task.dispatchEvent(session, 7, 1, task);
    }

    protected boolean checkContentType;
    protected AccountTicket task;
    protected AppContext session;
    protected String url;
    protected String postBody;
    protected String contentType;
    protected BitmapDrawable2 response;
}
