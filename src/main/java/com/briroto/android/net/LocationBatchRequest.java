/*
 * Sends a BatchRequest's requests as one JSON POST to the server's batch endpoint, using the
 * scheme, host, agent and access token taken from TicketStatus when the job is built.
 * onBeforeConnect aborts when there is nothing to send or no token. onResponse lets the batch
 * source parse the reply and decide success. onComplete reports connectivity and either finishes
 * the batch or prunes it, onFail prunes with the transient flag set, and onCleanup cancels what
 * remains.
 */
package com.briroto.android.net;

import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

class LocationBatchRequest extends HttpJob {
    protected BatchRequest batchSource;
    private AppContext context;
    private String serverHost;
    private String agentName;
    private boolean secure;
    private String token;
    private ProfileListener batchSender;

    public LocationBatchRequest(AppContext app, BatchRequest source) {
        super();
        retryOnFail = true;
        context = app;
        batchSource = source;
        batchSender = context.getProfileListener();
        TicketStatus q = context.getTicketStatus();
        secure = q.isSecure();
        agentName = q.getAgent();
        serverHost = q.getBaseUrl();
        // These values are read once here; the job keeps using them even if the queue's values
        // change later.
        token = q.getAccessToken();
    }

    @Override
    public void onBeforeConnect() {
        if (0 == batchSource.getRequests().size() || Helpers.isEmpty(token)) {
            abort();
            return;
        }

        StringBuilder host = new StringBuilder(256);
        host.append((secure) ? AppConstants.getHttpsScheme() : AppConstants.getHttpScheme());
        host.append(serverHost);
        host.append("batch");

        connection.setUrl(host.toString());
        connection.addHeader(Helpers.staticString("Content-Type"), Helpers.staticString("application/json"));

        // buildBody may set this flag; when it is true, the agent header is added.
        GValue headers = GFactory.createBooleanValue(false);
        String temp = batchSource.buildBody(headers);
        connection.setChunkSize(2);
        connection.setRequestData(temp);
        if (headers.getBoolean()) {
            connection.addHeader(Helpers.staticString("X-BrirotoAgent"), agentName);
        }

        setAuthToken(token);

        DiagLog.logPacket(temp);
    }

    @Override
    public void onResponse() {
        if (!isSucceeded()) {
            return;
        }
        String output = connection.getResponseString();
        if (null == output) {
            return;
        }

        DiagLog.logPacket(output);
        // The parse result replaces the HTTP success flag.
        succeeded = batchSource.parseResponse(output);

        if (!succeeded) {
            DiagLog.log(5, "[http:batch]: failed with parsing error");
        }
    }

    @Override
    public void onComplete() {
        super.onComplete();
        if (!context.isStarted()) return;
        //  And finally, just notify our subordinate tasks about the result
        boolean retRet = isSucceeded();
        batchSender.updateConnectivity(retRet);
        if (!retRet) {
            // On failure, requests are pruned as non-transient; on success, the batch source
            // finishes them.
            removeFailed(false);
        } else {
            batchSource.onComplete();
        }
    }

    @Override
    public void onFail() {
        super.onFail();
        removeFailed(true);
    }

    //  Drops the requests that should not be retried; aborts when none are left
    private void removeFailed(boolean transient_failure) {
        GVector reqs = batchSource.getRequests();
        for (int i = 0, j = reqs.size(); i < j; ++i) {
            TransferTask t = (TransferTask) reqs.elementAt(i);
            // Dropped requests are cancelled, and i and j step back. For example, removing index 1
            // of 3 re-checks the new index 1 with j at 2.
            if (!t.shouldProcess(transient_failure, failCount)) {
                t.cancel();
                reqs.removeElementAt(i--);
                j--;
            }
        }
        if (0 == reqs.size()) {
            // Aborts when no request is left, so an empty batch is never retried.
            abort();
        }
    }

    @Override
    public void onCleanup() {
        super.onCleanup();
        if (!context.isStarted()) return;
        batchSource.cancelAll(true);
    }
}
