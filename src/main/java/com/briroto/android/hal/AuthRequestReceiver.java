package com.briroto.android.hal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.briroto.android.core.GValue;
import com.briroto.android.json.JsonUtils;
import com.briroto.android.net.AppContext;
import com.briroto.android.net.DiagLog;

/**
 * The answering side of cross-app sign-in: another app's AuthRequester broadcasts
 * AuthRequester.REQUEST_ACTION, and this app answers it with the account that its session
 * (BrirotoService's) is signed in to, for the requesting package and signed with its signatures.
 * Without a signed-in account nothing is sent.
 */
public class AuthRequestReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            if (!(BrirotoService.session instanceof AppContext))
            {
                return;
            }
            AppContext session = (AppContext) BrirotoService.session;
            GValue account = session.getTicketSession().getIdentity();
            if (null == account)
            {
                return;
            }

            // The body is the requester's message from ApiMessages.buildRequest
            GValue request = JsonUtils.fromJsonString(intent.getStringExtra(AuthRequester.BODY_EXTRA));
            String pkg = request.getString("requester_package");
            String[] keys = ApiMessages.getSignatureHashes(
                context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES).signatures);
            AuthRequester.sendResponse(context, pkg, ApiMessages.buildResponse(context, request, keys, session.getAppId(), account));
        }
        catch (Throwable t)
        {
            DiagLog.logThrowable(t, false);
        }
    }
}
