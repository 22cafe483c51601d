/*
 * Backs the dynamic proxy that NfcAdapterHelper registers as the platform's push-complete
 * callback. invoke forwards onNdefPushComplete to the wrapped NdefPushListener, reflects any other
 * call onto the listener itself, and logs any failure instead of rethrowing it.
 */
package com.briroto.android.hal;

import com.briroto.android.net.DiagLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Invocation Handler for OnNdefPushCompleteCallback interface.
 */
class NdefPushCompleteHandler
    implements InvocationHandler
{
    private NdefPushListener listener;

    public NdefPushCompleteHandler(NdefPushListener listener)
    {
        this.listener = listener;
    }

    // Implements the NfcAdapter.OnNdefPushCompleteCallback interface
    public Object invoke(Object proxy, Method m, Object[] args)
        throws Throwable
    {
        // Send to the real object or handle it here
        try
        {
            if (m.equals(NfcAdapterHelper.onNdefPushCompleteMethod))
            {
                // args[0] is the platform NfcEvent, passed through untyped.
                listener.onPushComplete(args[0]);
            }
            else
            {
                return m.invoke(listener, args);
            }
        }
        catch (Throwable t)
        {
            DiagLog.logThrowable(t, false);
        }

        return null;
    }
}
