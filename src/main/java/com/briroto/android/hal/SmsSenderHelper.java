/*
 * Sends multipart SMS through reflection on whichever SmsManager class the platform provides.
 * isSmsSupported doubles as one-time lazy setup: it resolves the class, preferring
 * android.telephony over the older gsm package, then looks up getDefault, divideMessage and
 * sendMultipartTextMessage. The other methods call it only for that setup and then check just
 * their own method. A caller gets a manager, splits text with divideMessage and passes the parts
 * to sendMultipartTextMessage.
 */
package com.briroto.android.hal;

import android.app.PendingIntent;

import com.briroto.android.net.DiagLog;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Helper class for sending SMS.
 */
public class SmsSenderHelper
{
    private static boolean initialized = false;
    private static Class<?> smsManagerClass = null;
    private static Method getDefaultMethod = null;
    private static Method divideMessageMethod = null;
    private static Method sendMultipartTextMessageMethod = null;

    public static boolean isSmsSupported()
    {
        // Initialize classes and methods based on current platform
        if (!initialized)
        {
            // Set first, so lookups happen at most once and a failure is never retried.
            initialized = true;
            try
            {
                smsManagerClass = Class.forName("android.telephony.SmsManager");
            } catch (Throwable ignored) { }

            // try the older version
            if (null == smsManagerClass)
            {
                try
                {
                    smsManagerClass = Class.forName("android.telephony.gsm.SmsManager");
                } catch (Throwable t)
                {
                    DiagLog.logThrowable(t, false);
                }
            }

            if (null != smsManagerClass)
            {
                DiagLog.log(1, "Using " + smsManagerClass + " to send SMS");

                // One try covers all three lookups: a missing divideMessage leaves
                // sendMultipartTextMessage null too, while getDefault still works.
                try {
                    getDefaultMethod = smsManagerClass.getMethod(
                            "getDefault",
                            (Class[]) null);

                    divideMessageMethod = smsManagerClass.getMethod(
                            "divideMessage",
                            String.class);

                    sendMultipartTextMessageMethod = smsManagerClass.getMethod(
                            "sendMultipartTextMessage",
                            String.class, String.class, ArrayList.class, ArrayList.class, ArrayList.class);

                }
                catch (Throwable t)
                {
                    DiagLog.logThrowable(t, false);
                }
            }
        }

        // True only if all three methods were found; any one missing makes SMS count as
        // unsupported even if the others work.
        return (null != getDefaultMethod) &&
                (null != divideMessageMethod) &&
                (null != sendMultipartTextMessageMethod);
    }

    public static Object getDefaultSmsManager()
    {
        // Called for its setup side effect; the result is ignored because only getDefault is
        // needed here.
        isSmsSupported();
        if (null != getDefaultMethod)
        {
            try
            {
                return getDefaultMethod.invoke(null, (Object[]) null);
            }
            catch (Throwable t)
            {
                DiagLog.logThrowable(t, false);
            }
        }

        return null;
    }

    public static ArrayList<String> divideMessage(Object smsManager, String text)
    {
        isSmsSupported();
        if (null != divideMessageMethod)
        {
            try
            {
                // Unchecked cast; null is returned if the method is missing or the call throws.
                return (ArrayList<String>) divideMessageMethod.invoke(smsManager, text);
            }
            catch (Throwable t)
            {
                DiagLog.logThrowable(t, false);
            }
        }

        return null;
    }

    public static void sendMultipartTextMessage(Object smsManager, String destinationAddress, String scAddress, ArrayList<String> text, ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents)
    {
        isSmsSupported();
        if (null != sendMultipartTextMessageMethod)
        {
            try
            {
                // Failures are only logged, so the caller gets no signal that sending did not
                // start.
                sendMultipartTextMessageMethod.invoke(smsManager, destinationAddress, scAddress, text, sentIntents, deliveryIntents);
            }
            catch (Throwable t)
            {
                DiagLog.logThrowable(t, false);
            }
        }
    }
}
