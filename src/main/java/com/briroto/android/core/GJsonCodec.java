package com.briroto.android.core;

import com.briroto.android.net.HttpJob;
import com.briroto.android.json.JsonUtils;

/**
 * JSON parser and exporter for the GValue objects.
 */
public class GJsonCodec
{
    /**
     * Static-only helper; it is never instantiated.
     */
    private GJsonCodec()
    {
    }

    /**
     * Converts a GValue tree into a JSON string.
     * @param   value   GValue instance to serialize.
     * @return  JSON string containing a serialized version of the GValue tree.
     */
    public static String toJson(final GValue value)
    {
        // Serialisation is handed to JsonUtils.
        return JsonUtils.toJsonString(value);
    }

    /**
     * Converts a JSON string into a GValue tree.
     * @param   json    JSON string to parse.
     * @return  GValue instance of the data parsed from the string.
     */
    public static GValue fromJson(final String json)
    {
        // Parsing is handed to JsonUtils, so failure handling is whatever it does.
        return JsonUtils.fromJsonString(json);
    }

    /**
     * Converts an HTTP method constant to its name.
     * @param   nMethod method to be converted to string.
     * @return  String representation of the method.
     */
    public static String intToString(final int nMethod)
    {
        // Mapping between method numbers and names lives in HttpJob, so these two must stay
        // inverse through it.
        return HttpJob.methodName(nMethod);
    }

    /**
     * Converts an HTTP method name to its constant.
     * @param strMethod method string.
     * @return constant of the method.
     */
    public static int stringToInt(final String strMethod)
    {
        return HttpJob.parseMethod(strMethod);
    }
}
