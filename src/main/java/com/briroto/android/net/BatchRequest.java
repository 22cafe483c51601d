package com.briroto.android.net;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.json.JsonListener;
import com.briroto.android.json.JsonParser;
import com.briroto.android.json.JsonParserImpl;

import java.util.Enumeration;

/**
 * Sends several API requests as one JSON array and routes each part of the reply back to its
 * request.
 */
class BatchRequest implements GCommon {
    public BatchRequest(AppContext session, DestinationListener listener, GVector<TransferTask> requests) {
        _session = session;
        _listener = listener;
        _requests = requests;
        _requestUrls = new GVector<String>();
        _completedRequests = new GVector<TransferTask>();
        time = 0L;
        oauthToken = _session.getConfig().getToken();
    }

    public GVector<TransferTask> getRequests() {
        return _requests;
    }

    public void setRequests(GVector<TransferTask> requests) {
        _requests = requests;
    }

    public TransferTask getFirstRequest() {
        return _requests.elementAt(0);
    }

    public String buildBody(GValue params) {
        int count = _requests.size();
        // Reserves about 1 KB per request to cut down buffer growth. For example, 3 requests
        // reserve 3072 characters.
        StringBuilder json = new StringBuilder(1024 * count);
        json.append('[');

        boolean agentHeader = false;

        for (int pos = 0; pos < count; ++pos) {
            TransferTask request = _requests.elementAt(pos);
            String url = BaseRequest.buildUrl(true, null, request);
            String body = request.getUrl();
            boolean hasBody = !Helpers.isEmpty(body);
            // The HTTP method may depend on whether a body is present, so the body is fetched
            // first.
            int requestTypeAdj = HttpJob.adjustMode(request.getRequestType(), hasBody);

            json.append("{\"method\":\"");
            json.append(HttpJob.methodName(requestTypeAdj));
            json.append("\",\"url\":\"");
            json.append(url);
            json.append('"');

            if (hasBody) {
                json.append(",\"body\":");
                json.append(body);
            }

            json.append('}');

            if (pos < (count - 1)) {
                json.append(',');
            }

            // URLs are recorded in request order; onComplete matches them by index to completed
            // requests.
            _requestUrls.addElement(url);

            agentHeader = agentHeader || request.needsAgentHeader();
        }

        json.append(']');

        // The batch needs the agent header if any request in it does, or if params already said so.
        params.set(agentHeader | params.getBoolean());

        return json.toString();
    }

    public boolean parseResponse(String message) {
        JsonParser parser = new JsonParserImpl();
        // The handler moves finished requests out of _requests into _completedRequests while it
        // parses.
        BatchResponseHandler handler = new BatchResponseHandler(_requests, _completedRequests, parser);
        parser.pushListener(handler);
        boolean parsed = parser.parse(message);
        parser.reset();

        result = handler.result;
        error = handler.error;
        errorDetail = handler.errorDetail;
        time = handler.time;
        file = handler.file;
        debug = handler.debug;

        return parsed;
    }

    public void onComplete() {
        if (0L != time) {
            _session.getTimeSource().setServerTime(time);
        }

        // _requests is cleared and then refilled only with requests that need a retry. A
        // rate-limited request is dropped without calling handleResponse.
        if (!Helpers.isEmpty(result) && result.equals("ok")) {
            _requests.removeAllElements();

            int count = _completedRequests.size();

            for (int pos = 0; pos < count; ++pos) {
                TransferTask request = _completedRequests.elementAt(pos);
                String url = _requestUrls.elementAt(pos);

                String result = request.getResult();

                if (!result.equals("ok")) {
                    if (result.equals("retry")) {
                        _requests.addElement(request);
                        DiagLog.log(3, url + " needs to be retried");
                        continue;
                    } else if (result.equals("rate_limited")) {
                        _session.getTicketStatus().addFlags(16777216);
                        DiagLog.log(3, url + " was rate limited");
                        continue;
                    }
                }

                if (request.handleResponse()) {
                    DiagLog.log(3, url + " succeeded");
                } else {
                    DiagLog.log(4, url + " failed with error: " + request.getError() + " details: " + request.getErrorDetail());
                }
            }

            TicketSession ts = _session.getTicketSession();

            if (null != file)
                ts.setFileLogLevel(file);

            if (null != debug)
                ts.setDebugLogLevel(debug);

            _listener.onBatchSuccess(Helpers.asInterface(this));
        } else {
            DiagLog.log(4, "http://batch: failed with error: " + Helpers.orEmpty(error) + " details: " + Helpers.orEmpty(errorDetail));

            // With no error string, the batch returns without notifying the listener.
            if (Helpers.isEmpty(error))
                return;

            if (error.equals("rate_limited")) {
                _session.getTicketStatus().addFlags(16777216);
                _requests.removeAllElements();
            }

            _listener.onBatchFailure(Helpers.asInterface(this));

            // Both onBatchFailed and onAuthTokenRequired fire, in that order, and the token passed
            // is the one captured at construction.
            if (error.equals("oauth_token"))
                _listener.onTokenExpired(oauthToken);
        }
    }

    public void cancelAll(boolean doCancel) {
        if (doCancel) {
            Enumeration e = _requests.elements();

            while (e.hasMoreElements()) {
                TransferTask request = (TransferTask) e.nextElement();
                request.cancel();
            }
        }

        _listener.onBatchFailure(Helpers.asInterface(this));
    }

    /**
     * Handles the reply to the head request when sent on its own. Returns true when more requests
     * are left to send.
     */
    public boolean handleSingleResponse(String url) {
        TransferTask request = _requests.elementAt(0);

        long time = request.getTime();

        if (0L != time) {
            _session.getTimeSource().setServerTime(time);
        }

        // Handle any errors which need special attention...
        if (!request.getResult().equals("ok")) {
            String error = request.getError();
            if (error.equals("oauth_token")) {
                _listener.onBatchFailure(Helpers.asInterface(this));
                _listener.onTokenExpired(oauthToken);
                // An auth-token or rate-limit error returns early without calling handleResponse,
                // and the request stays queued.
                return false;
            } else if (error.equals("rate_limited")) {
                _session.getTicketStatus().addFlags(16777216);
                return false;
            }
        }

        // Process the response...
        if (request.handleResponse()) {
            DiagLog.log(3, url + " succeeded");
        } else {
            DiagLog.log(4, url + " failed with error: " + request.getError() + " details: " + request.getErrorDetail());
        }

        // Are we done?
        if (false == _session.isStarted()) {
            return false;
        }

        _requests.removeElementAt(0);

        if (_requests.size() == 0) {
            _listener.onBatchSuccess(Helpers.asInterface(this));
            return false;
        }

        return true;
    }

    private AppContext _session;
    private DestinationListener _listener;
    private GVector<TransferTask> _requests;
    private GVector<TransferTask> _completedRequests;
    private JsonListener _jsonListener;
    private GVector<String> _requestUrls;
    private String oauthToken;

    private String result;
    private String error;
    private String errorDetail;
    private long time;
    public String file;
    public String debug;
}
