package com.briroto.android.hal;

import com.briroto.android.net.DiagLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Helper class for working with NFC messages, particularly NdefMessage.
 */
public class NfcMessageHelper
{
    /**
     * Lookup runs once; once this flag is set, any of the fields below may stay null for the rest
     * of the process.
     */
    private static boolean initialized = false;
    private static Class<?> ndefMessageClass = null;
    private static Constructor<?> messageConstructor = null;
    private static Method getRecordsMethod = null;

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
                ndefMessageClass = Class.forName("android.nfc.NdefMessage");
                // The record array type is taken from NfcRecordHelper; if that returns null,
                // getClass() throws and the whole lookup fails into the catch below.
                Class<?> recordArrayClass = NfcRecordHelper.newRecordArray(0).getClass();

                // The constructor is matched by its single record-array parameter, so other
                // constructors of NdefMessage are skipped.
                for (Constructor<?> ctor : ndefMessageClass.getConstructors())
                {
                    Class<?>[] paramTypes = ctor.getParameterTypes();
                    if ((null != paramTypes) &&
                        (1 == paramTypes.length) &&
                        recordArrayClass.equals(paramTypes[0]))
                    {
                        // Found the right constructor
                        messageConstructor = ctor;
                        break;
                    }
                }

                // methods
                getRecordsMethod = ndefMessageClass.getMethod("getRecords", (Class[])null);
            }
            catch (Throwable ignored)
            {
                // handle failure to locate, e.g. ClassNotFoundException
                DiagLog.log(5, "Failure locating NfcMessage via reflection");
            }
        }
    }

    /**
     * Returns null when the constructor is missing or construction fails; records must be an array
     * built by NfcRecordHelper.newRecordArray.
     */
    public static Object createNfcMessage(Object records)
    {
        // Call method if we have it
        initReflection();
        if (null != messageConstructor)
        {
            try
            {
                return messageConstructor.newInstance(records);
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
     * Returns the record array of an NdefMessage, or null when the method is missing or the call
     * fails.
     */
    public static Object getNdefRecords(Object message)
    {
        // Call method if we have it
        initReflection();
        if (null != getRecordsMethod)
        {
            try
            {
                return getRecordsMethod.invoke(message, (Object[])null);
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
