package com.briroto.android.hal;

import com.briroto.android.net.DiagLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Invocation Handler for CreateNdefMessageCallback interface.
 */
class NdefMessageCallbackHandler
    implements InvocationHandler
{
    private Transformer callback;

    public NdefMessageCallbackHandler(Transformer callback)
    {
        this.callback = callback;
    }

    /**
     * Handles the invocation for the NfcAdapter.CreateNdefMessageCallback interface
     */
    public Object invoke(Object proxy, Method m, Object[] args)
        throws Throwable
    {
        // Send to the real object or handle it here
        Object result = null;
        try
        {
            // Method identity is compared with the looked-up interface method, so this works only
            // after NfcAdapterHelper.initReflection has set it.
            if (m.equals(NfcAdapterHelper.createNdefMessageMethod))
            {
                // args[0] is the NfcEvent; the transformer's result is returned as the
                // NdefMessage.
                result = callback.transform(args[0]);
            }
            else
            {
                // Other calls, such as Object methods, are passed to the callback object itself.
                result = m.invoke(callback, args);
            }
        }
        catch (Throwable t)
        {
            // Exceptions are logged and null is returned, so a failing transformer yields no
            // message instead of an error in the framework.
            DiagLog.logThrowable(t, false);
        }

        // Return the results of the call
        return result;
    }
}
