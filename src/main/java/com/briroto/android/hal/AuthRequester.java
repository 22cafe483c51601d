package com.briroto.android.hal;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.briroto.android.core.GScheduler;
import com.briroto.android.net.DiagLog;
import com.briroto.android.net.HandoffRequestHandle;
import com.briroto.android.net.ShareCallback;

/** @hide */
class AuthRequester implements HandoffRequestHandle
{
  public AuthRequester(Context context, GScheduler executor, String app_id) {
    this.context   = context;
    this.scheduler = executor;
    this.appId     = app_id;
  }

  @Override
  public void setCallback(ShareCallback listener) {
    this.listener = listener;
  }

  @Override
  public boolean setMessageId(String info) {
    boolean success = false;

    // Make sure we aren't already looking for a response
    if (null == this.token) {
      try {
        // Create the server token to use with the response
        this.token = ApiMessages.generateNonce();
        final String xml = ApiMessages.buildRequest(context, info, appId, this.token);

        // Create the receiver filter
        final IntentFilter filter = new IntentFilter(RESPONSE_ACTION);

        // Create the receiver for the response
        receiver = new AuthResponseReceiver(this);
        // The response comes from another app, so the receiver is exported (flag needed from API 34)
        if (android.os.Build.VERSION.SDK_INT >= 26) context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        else context.registerReceiver(receiver, filter);

        // Send the request
        sendRequest(context, xml);

        // Create the timeout
        timeoutTask = new CancelTask(this);
        scheduler.postDelayed(timeoutTask, TIMEOUT_MS);

        success = true;
      } catch (Throwable ex) {
        // An error occured, return failure
        cancel();
      }
    }

    return success;
  }

  @Override
  public void cancel() {
    // Are we already canceling?
    if (null == this.token) {
      return;
    }

    // Try to cancel the existing timeout/receiver
    try {
      context.unregisterReceiver(receiver);
      scheduler.cancel(timeoutTask);
    } catch (Throwable ex) {
      // Couldn't unregister for some reason
      DiagLog.logThrowable(ex, false);
    }

    // Clear the receiver
    this.receiver    = null;
    this.timeoutTask = null;
    this.token = null;
    this.listener   = null;
  }

  public static void sendRequest(final Context context, final String msg)
  {
    // Create an intent for launching and add the specified flags
    final Intent intent = new Intent();
    intent.setFlags(0x00000020);
    intent.setAction(REQUEST_ACTION);
    intent.putExtra(BODY_EXTRA, msg);

    // Launch the intent for broadcast
    context.sendBroadcast(intent);
  }

  public static void sendResponse(final Context context, final String pkg_name, final String msg)
  {
    // Create an intent for launching and add the specified flags
    final Intent intent = new Intent();
    intent.setAction(RESPONSE_ACTION);
    intent.setPackage(pkg_name);
    intent.putExtra(BODY_EXTRA, msg);

    // Launch the intent for broadcast
    context.sendBroadcast(intent);
  }


  public static final String REQUEST_ACTION  = "com.briroto.android.hal.auth.REQUEST";
  public static final String RESPONSE_ACTION = "com.briroto.android.hal.auth.RESPONSE";

  public static final String BODY_EXTRA  = "body";
  public static final long   TIMEOUT_MS = 2000L;

  private Context context;
  String token;

  private String               appId;
  private AuthResponseReceiver receiver;

  ShareCallback listener;
  GScheduler  scheduler;

  private CancelTask timeoutTask;
}
