/*
 * Turns auth response broadcasts into queued validation: onReceive acts only on the auth RESPONSE
 * action, parses the "body" extra as JSON and posts a ValidateTask to the requester's scheduler.
 */
package com.briroto.android.hal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.briroto.android.core.GValue;
import com.briroto.android.json.JsonUtils;

class AuthResponseReceiver
    extends BroadcastReceiver
{
    final AuthRequester authManager;

    AuthResponseReceiver(AuthRequester authManager)
    {
        this.authManager = authManager;
    }

    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();

        if ("com.briroto.android.hal.auth.RESPONSE".equals(action))
        {
            GValue response = JsonUtils.fromJsonString(intent.getStringExtra("body"));
            String keyId = response.getString("responder_key_id");
            String data = response.getString("data");

            // The task gets the token the requester holds when the broadcast arrives, along with
            // the parsed key id and data.
            authManager.scheduler.post(new ValidateTask(authManager, keyId, data, authManager.token));
        }
    }
}
