package com.briroto.android.hal;

import com.briroto.android.net.DiagLog;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Helper class for working with NFC records, particularly NdefRecord, in a way
 * that gracefully handles OSes in which NFC is not available.
 */
public class NfcRecordHelper
{
    /**
     * Lookup runs once; failures leave the fields below null for the rest of the process.
     */
    private static boolean initialized = false;
    private static Class<?> recordClass = null;
    private static Constructor<?> recordConstructor = null;
    private static Method createApplicationRecordMethod = null;
    private static Method getPayloadMethod = null;

    public static void initReflection()
    {
        if (!initialized)
        {
            // Set default values
            initialized = true;

            // Attempt to initialize reflection
            try
            {
                // Basic references
                recordClass = Class.forName("android.nfc.NdefRecord");
                // Only the (short, byte[], byte[], byte[]) constructor is kept; it matches the
                // order tnf, type, id, payload used by createRecord.
                for (Constructor<?> ctor : recordClass.getConstructors())
                {
                    Class<?>[] paramTypes = ctor.getParameterTypes();
                    if ((null != paramTypes) &&
                        (4 == paramTypes.length) &&
                        short.class.equals(paramTypes[0]) &&
                        byte[].class.equals(paramTypes[1]) &&
                        byte[].class.equals(paramTypes[2]) &&
                        byte[].class.equals(paramTypes[3]))
                    {
                        // Found the right constructor
                        recordConstructor = ctor;
                        break;
                    }
                }

                // methods
                createApplicationRecordMethod = recordClass.getMethod("createApplicationRecord", String.class);
                // newRecordArray uses this method being non-null as its sign that recordClass is
                // usable, so it must stay the last lookup in the try.
                getPayloadMethod = recordClass.getMethod("getPayload", (Class[])null);
            }
            catch (Throwable ignored)
            {
                // handle failure to locate, e.g. ClassNotFoundException
                DiagLog.log(5, "Failure locating NfcRecord via reflection");
            }
        }
    }

    /**
     * Returns null when the constructor was not found or construction fails; tnf is boxed and
     * passed as the first argument.
     */
    public static Object createRecord(short tnf, byte[] type, byte[] id, byte[] payload)
    {
        // Create new record if we have method
        initReflection();
        if (null != recordConstructor)
        {
            try
            {
                return recordConstructor.newInstance(tnf, type, id, payload);
            }
            catch (Throwable t)
            {
                DiagLog.logThrowable(t, false);
            }
        }

        // If we don't have method, just return null
        return null;
    }

    /**
     * Returns a typed NdefRecord array of the given length, or null when record reflection failed.
     * NfcMessageHelper also relies on this to find its constructor.
     */
    public static Object newRecordArray(int count)
    {
        // If we have reflection for record class, then also create array
        initReflection();
        if (null != getPayloadMethod)
        {
            // A count of 0 gives an empty array whose class serves only as a type token.
            return Array.newInstance(recordClass, count);
        }

        // If we don't have reflection for record, just return null
        return null;
    }

    public static Object createApplicationRecord(String packageName)
    {
        // Create new record if we have method
        initReflection();
        if (null != createApplicationRecordMethod)
        {
            try
            {
                // Static method, so the target is null.
                return createApplicationRecordMethod.invoke(null, packageName);
            }
            catch (Throwable t)
            {
                DiagLog.logThrowable(t, false);
            }
        }

        // If we don't have method, just return null
        return null;
    }

    /**
     * Returns null when the method is missing or the call fails, so callers must check for null.
     */
    public static byte[] getPayload(Object record)
    {
        // Call method if we have it
        initReflection();
        if (null != getPayloadMethod)
        {
            try
            {
                return (byte[]) getPayloadMethod.invoke(record, (Object[])null);
            }
            catch (Throwable t)
            {
                DiagLog.logThrowable(t, false);
            }
        }

        // If we don't have method, just return null
        return null;
    }
}
