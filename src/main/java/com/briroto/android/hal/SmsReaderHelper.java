/*
 * Reads incoming SMS PDUs through reflection on whichever SmsMessage class the platform provides,
 * preferring android.telephony over the older gsm package. initReflection resolves the class and
 * four methods once. createFromPdu turns a raw PDU into an untyped message object, which the three
 * getters then read. Any missing method or failed call is logged and yields null or 0.
 */
package com.briroto.android.hal;

import com.briroto.android.net.DiagLog;

import java.lang.reflect.Method;

/**
 * Helper class for reading SMS in a way
 * that gracefully handles OSes in which SMS is not available.
 */
public class SmsReaderHelper
{
    /**
     * Set before the lookups, so whatever the first call finds is kept for the process and
     * failures are not retried.
     */
    private static boolean initialized = false;
    private static Class<?> smsMessageClass = null;
    private static Method getTimestampMillisMethod = null;
    private static Method createFromPduMethod = null;
    private static Method getDisplayMessageBodyMethod = null;
    private static Method getDisplayOriginatingAddressMethod = null;

    public static void initReflection()
    {
        if (!initialized)
        {
            // Set default values
            initialized = true;

            // Initialize classes and methods based on current platform.
            try
            {
                smsMessageClass = Class.forName("android.telephony.SmsMessage");
            } catch (Throwable ignored) { }

            // try the older version
            if (null == smsMessageClass)
            {
                try
                {
                    // Only this fallback's failure is logged, so a log entry means neither class
                    // exists.
                    smsMessageClass = Class.forName("android.telephony.gsm.SmsMessage");
                } catch (Throwable t)
                {
                    DiagLog.logThrowable(t, false);
                }
            }

            if (null != smsMessageClass)
            {
                DiagLog.log(1, "Using " + smsMessageClass + " to read SMS");

                // All four lookups share one try: if one is missing, it and the ones after it stay
                // null while earlier ones remain usable.
                try {
                    createFromPduMethod = smsMessageClass.getMethod(
                            "createFromPdu",
                            byte[].class);

                    getTimestampMillisMethod = smsMessageClass.getMethod(
                            "getTimestampMillis",
                            (Class[]) null);

                    getDisplayMessageBodyMethod = smsMessageClass.getMethod(
                            "getDisplayMessageBody",
                            (Class[]) null);

                    getDisplayOriginatingAddressMethod = smsMessageClass.getMethod(
                            "getDisplayOriginatingAddress",
                            (Class[]) null);
                }
                catch (Throwable t)
                {
                    DiagLog.logThrowable(t, false);
                }
            }
        }
    }

    public static Object createFromPdu(byte[] pdu)
    {
        // Create instance if we have method
        initReflection();
        if (null != createFromPduMethod)
        {
            try
            {
                // The factory is static, so the receiver is null; the PDU is wrapped so it arrives
                // as the single byte[] argument.
                return createFromPduMethod.invoke(null, new Object[] {pdu});
            }
            catch (Throwable t)
            {
                DiagLog.logThrowable(t, false);
            }
        }

        return null;
    }

    public static long getTimestampMillis(Object smsMessage)
    {
        // Read timestamp if we have method
        initReflection();
        if (null != getTimestampMillisMethod)
        {
            try
            {
                // Unboxes the Long result; 0 is returned when the method is missing or the call
                // throws, as it does on a null message.
                return (Long)getTimestampMillisMethod.invoke(smsMessage, (Object[])null);
            }
            catch (Throwable t)
            {
                DiagLog.logThrowable(t, false);
            }
        }

        return 0;
    }

    public static String getDisplayMessageBody(Object smsMessage)
    {
        // Read body if we have method
        initReflection();
        if (null != getDisplayMessageBodyMethod)
        {
            try
            {
                // Null is also returned when the call fails, such as one made on a null message.
                return (String) getDisplayMessageBodyMethod.invoke(smsMessage, (Object[])null);
            }
            catch (Throwable t)
            {
                DiagLog.logThrowable(t, false);
            }
        }

        return null;
    }

    public static String getDisplayOriginatingAddress(Object smsMessage)
    {
        // Read address if we have method
        initReflection();
        if (null != getDisplayOriginatingAddressMethod)
        {
            try
            {
                return (String) getDisplayOriginatingAddressMethod.invoke(smsMessage, (Object[])null);
            }
            catch (Throwable t)
            {
                DiagLog.logThrowable(t, false);
            }
        }
        
        // Null also when the method was never found.
        return null;
    }
}
