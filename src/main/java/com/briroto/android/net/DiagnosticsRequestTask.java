/*
 * Runs a diagnostics batch request; once failCount exceeds one after an unsuccessful completion,
 * it aborts and cancels the batch source's requests.
 */
package com.briroto.android.net;

class DiagnosticsRequestTask extends LocationBatchRequest
{
    public DiagnosticsRequestTask(AppContext session, BatchRequest request)
    {
        super(session, request);
    }

    @Override
    public void onComplete()
    {
        super.onComplete();

        if (!isSucceeded()) {
            if (failCount > 1) {
                // Give up after repeated failures
                abort();

                batchSource.cancelAll(false);
            }
            return;
        }
    }

}
