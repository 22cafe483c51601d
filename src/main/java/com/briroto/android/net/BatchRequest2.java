/*
 * Sends the head task of a shared batch as one HTTP job, parses the reply into that task's own
 * listener, and on success lets the batch handle the response, requeuing this same job while the
 * batch reports more work. Server settings are copied from the session's ticket status when the
 * job is built, so later changes to that status do not reach a job already created. On failure,
 * completeHead lets the head task decide whether it stays for another attempt, and the job aborts
 * once the batch is empty. Cleanup cancels the whole batch while the session runs.
 */
package com.briroto.android.net;

import com.briroto.android.hal.Helpers;
import com.briroto.android.json.JsonParser;
import com.briroto.android.json.JsonParserImpl;

class BatchRequest2 extends HttpJob
{
    public BatchRequest2(AppContext session, BatchRequest batch)
    {
        // Flag read by HttpJob; failCount from its attempts is later handed to the head task in
        // completeHead.
        retryOnFail = true;

        // Keep session
        _session = session;

        // Keep batch request
        _batch = batch;

        _connection2 = _session.getProfileListener();

        // Save out API server information
        TicketStatus details = _session.getTicketStatus();
        _secure = details.isSecure();
        _agentHeader = details.getAgent();
        _baseUrl = details.getBaseUrl();
        _apiKey = details.getApiKey();
    }

    @Override
    public void onBeforeConnect()
    {
        // Make sure that we have valid queue
        if  (0 == _batch.getRequests().size())
        {
            abort();
            return;
        }

        // Fill in request data
        TransferTask first = _batch.getFirstRequest();
        _requestUrl = BaseRequest.buildUrl(_secure, _baseUrl, first);
        connection.setUrl   (_requestUrl);
        if (first.needsAgentHeader())
        {
            connection.addHeader(Helpers.staticString("X-BrirotoAgent"), _agentHeader);
        }
        String body = first.getUrl();
        // The mode comes from the request type and body; mode 2 adds the JSON content type, and
        // the same mode value is also passed to setChunkSize.
        int mode = resolveMode(first.getRequestType(), body);
        if  (2 == mode)
        {
            connection.addHeader(Helpers.staticString("Content-Type"), Helpers.staticString("application/json"));
        }
        connection.setChunkSize(mode);
        setAuthToken(_apiKey);
        connection.setRequestData(body);
        DiagLog.logPacket(body);
    }

    @Override
    public void onResponse()
    {
        // If connection failed/aborted, exit
        if  (!isSucceeded())
        {
            return;
        }

        // Process server response
        String response = connection.getResponseString();
        DiagLog.logPacket(response);

        // Get first request
        TransferTask task = _batch.getRequests().elementAt(0);

        // Attach parser and parse
        JsonParser parser = new JsonParserImpl();
        parser.pushListener(task.attachListener(parser));
        boolean success = parser.parse(response);
        parser.reset();
        // A parse failure overrides a successful HTTP exchange, so onComplete treats it as a
        // failed request.
        succeeded = success;

        if  (!success)
        {
            DiagLog.log(5, "http:batch: failed with parsing error");
        }
    }

    @Override
    public void onComplete()
    {
        super.onComplete();

        // Once the session has stopped, results are ignored and connectivity is left untouched.
        if  (!_session.isStarted())
        {
            return;
        }

        // If we failed, update connection state and complete the head request
        final boolean success = isSucceeded();
        // Connectivity is reported for every finished attempt, whether it succeeded or not.
        _connection2.updateConnectivity(success);
        if  (!success)
        {
            completeHead(false);
            return;
        }
        _connection2.setConnected(true);

        // Process single response
        if  (_batch.handleSingleResponse(_requestUrl))
        {
            _session.getTaskQueue().queueTask(Helpers.wrap(this), true);
        }
    }

    @Override
    public void onFail()
    {
        super.onFail();

        // Complete the head request
        completeHead(true);
    }

    @Override
    public void onCleanup()
    {
        super.onCleanup();

        if  (!_session.isStarted())
        {
            return;
        }

        _batch.cancelAll(true);
    }

    /**
     * onComplete passes false and onFail passes true; with failCount the head task decides whether
     * it stays for another attempt, otherwise it is cancelled and removed from the queue.
     */
    private void completeHead(boolean complete)
    {
        // Make sure we should actually process this
        TransferTask task = _batch.getRequests().elementAt(0);
        if  (!task.shouldProcess(complete, failCount))
        {
            task.cancel();
            _batch.getRequests().removeElementAt(0);
        }

        // Terminate currently running request
        if  (0 == _batch.getRequests().size())
        {
            // With no tasks left there is nothing to retry, so the job is stopped.
            abort();
        }
    }

    private AppContext _session;
    private ProfileListener _connection2;
    private boolean _secure;
    private String _agentHeader;
    protected String _baseUrl;
    private String _apiKey;
    private String _requestUrl;

    protected BatchRequest _batch;
}
