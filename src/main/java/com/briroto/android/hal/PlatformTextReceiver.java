package com.briroto.android.hal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows received text messages to the user as a toast, on the main thread.
 */
class PlatformTextReceiver implements TextReceiver
{
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PlatformTextReceiver(Context context)
    {
        this.context = context.getApplicationContext();
    }

    public void onMessageReceived(final String msg)
    {
        if (Helpers.isEmpty(msg)) return;
        handler.post(new Runnable()
        {
            public void run()
            {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
