/*
 * Bridges the native send's completion callbacks back to one ShareSendTask, routing both into
 * onSendResult. That method decides whether the result still applies: it drops results once the
 * session has stopped or the entry has left state 2.
 */
package com.briroto.android.net;

import com.briroto.android.core.GCommon;
import com.briroto.android.hal.CompletionListener;

class SendListener implements CompletionListener
{
    public SendListener(ShareSendTask task)
    {
        sendTask = task;
    }

    ////////////////////////////////////////////////////////////////////////
    //  CompletionListener Methods
    ////////////////////////////////////////////////////////////////////////

    @Override
    public void onFinish(boolean success, int code, String reason, GCommon extended)
    {
        // Only the success flag is forwarded; the code, reason and extended data are dropped here.
        sendTask.onSendResult(success);
    }

    @Override
    public void onSuccess()
    {
        // onSuccess reports a successful send.
        sendTask.onSendResult(true);
    }

    ////////////////////////////////////////////////////////////////////////
    //  Private Data Members
    ////////////////////////////////////////////////////////////////////////

    private ShareSendTask sendTask;
}
