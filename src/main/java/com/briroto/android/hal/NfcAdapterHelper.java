/*
 * Reaches the NFC push API only through reflection, so the code loads and runs where those classes
 * are absent. initReflection looks up the callback interfaces and NfcAdapter methods once.
 * getDefaultAdapter returns the adapter as an untyped Object. The two setters wrap a Transformer
 * or NdefPushListener in a dynamic proxy of the platform callback interface and register it on
 * that adapter. Whenever a lookup or call fails, the public methods log and return null or do
 * nothing.
 */
package com.briroto.android.hal;

import android.app.Activity;
import android.content.Context;

import com.briroto.android.net.DiagLog;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Helper class for working with the NFC adapter in a way
 * that gracefully handles OSes in which NFC is not available.
 */
public class NfcAdapterHelper
{
    /**
     * Set before any lookup, so a failed lookup is never retried and the helper stays inert for
     * the life of the process.
     */
    private static boolean initialized = false;
    private static Class<?> createCallbackClass = null;
    /**
     * Package-visible so the two invocation handlers can recognise the callback method when the
     * proxy is invoked.
     */
    static Method createNdefMessageMethod = null;
    private static Class<?> pushCallbackClass = null;
    static Method onNdefPushCompleteMethod = null;
    private static Class<?> adapterClass = null;
    private static Method getDefaultAdapterMethod = null;
    private static Method setNdefPushMessageCallbackMethod = null;
    private static Method setOnNdefPushCompleteCallbackMethod = null;

    public static void initReflection()
    {
        if (!initialized)
        {
            // Set default values
            initialized = true;

            // Make sure we have support for direct nfc beaming at all
            NfcEventHelper.initReflection();
            // Both callback methods take an NfcEvent parameter, so without that class nothing is
            // looked up and every field stays null.
            if (null != NfcEventHelper.nfcEventClass)
            {
                // Attempt to initialize reflection
                try
                {
                    // Classes
                    createCallbackClass = Class.forName("android.nfc.NfcAdapter$CreateNdefMessageCallback");
                    // Lookups run in order in one try, so a failure keeps the fields set before
                    // it. For example, if setOnNdefPushCompleteCallback is missing, the message
                    // callback still works while setOnNdefPushCompleteCallback does nothing.
                    createNdefMessageMethod = createCallbackClass.getMethod(
                                            "createNdefMessage",
                                            NfcEventHelper.nfcEventClass);

                    pushCallbackClass = Class.forName("android.nfc.NfcAdapter$OnNdefPushCompleteCallback");
                    onNdefPushCompleteMethod = pushCallbackClass.getMethod(
                                            "onNdefPushComplete",
                                            NfcEventHelper.nfcEventClass);

                    adapterClass = Class.forName("android.nfc.NfcAdapter");
                    getDefaultAdapterMethod = adapterClass.getMethod(
                                            "getDefaultAdapter",
                                            Context.class);

                    setNdefPushMessageCallbackMethod = adapterClass.getMethod(
                                            "setNdefPushMessageCallback",
                                            createCallbackClass,
                                            Activity.class, Activity[].class);

                    setOnNdefPushCompleteCallbackMethod = adapterClass.getMethod(
                                            "setOnNdefPushCompleteCallback",
                                            pushCallbackClass,
                                            Activity.class, Activity[].class);
                }
                catch (Throwable ignored)
                {
                    // handle failure to locate, e.g. ClassNotFoundException
                    DiagLog.log(5, "Failure locating NfcAdapter via reflection");
                }
            }
        }
    }

    public static Object getDefaultAdapter(Context context)
    {
        // Get from method if we have it
        initReflection();
        if (null != getDefaultAdapterMethod)
        {
            try
            {
                // The method is static, hence the null receiver; the platform's own result, which
                // may itself be null, is passed through.
                return getDefaultAdapterMethod.invoke(null, context);
            }
            catch (Throwable t)
            {
                DiagLog.logThrowable(t, false);
            }
        }

        // If we don't have method, just return null
        return null;
    }

    public static void setNdefPushMessageCallback(Object nfcAdapter, Transformer callback, Activity activity, Activity... activities)
    {
        // Construct method if we have it
        initReflection();
        // Both the interface, needed to build the proxy, and the setter must have been found.
        if ((null != createCallbackClass) &&
            (null != setNdefPushMessageCallbackMethod))
        {
            try
            {
                // The proxy implements the platform callback interface and routes
                // createNdefMessage to the Transformer through NdefMessageCallbackHandler.
                Object proxy = Proxy.newProxyInstance(createCallbackClass.getClassLoader(),
                        new Class[] {createCallbackClass},
                        new NdefMessageCallbackHandler(callback));

                // activities goes as one argument matching the Activity[] parameter, and is an
                // empty array when no varargs are given. A null nfcAdapter makes invoke throw,
                // which is logged.
                setNdefPushMessageCallbackMethod.invoke(nfcAdapter, proxy, activity, activities);
            }
            catch (Throwable t)
            {
                DiagLog.logThrowable(t, false);
            }
        }
    }

    public static void setOnNdefPushCompleteCallback(Object nfcAdapter, NdefPushListener listener, Activity activity, Activity... activities)
    {
        // Construct method if we have it
        initReflection();
        if ((null != pushCallbackClass) &&
            (null != setOnNdefPushCompleteCallbackMethod))
        {
            try
            {
                // Same pattern as the message callback, but NdefPushCompleteHandler forwards
                // completion events to the listener.
                Object proxy = Proxy.newProxyInstance(pushCallbackClass.getClassLoader(),
                        new Class[] {pushCallbackClass},
                        new NdefPushCompleteHandler(listener));

                setOnNdefPushCompleteCallbackMethod.invoke(nfcAdapter, proxy, activity, activities);
            }
            catch (Throwable t)
            {
                DiagLog.logThrowable(t, false);
            }
        }
    }
}
