/*
 * Shared timeouts and key strings for network providers. Every string comes from Helpers.keyOf
 * applied to a literal, so callers get its result rather than the literal itself.
 */
package com.briroto.android.net;

import com.briroto.android.hal.Helpers;

public class ProviderKeys
{
    /**
     * All three timeouts share the same value, 10000.
     */
    public static final int REQUEST_TIMEOUT = 10000;
    public static final int CONNECT_TIMEOUT = 10000;
    public static final int READ_TIMEOUT = 10000;

    public static String getTicketKey() {
        return Helpers.keyOf("ticket");
    }

    /**
     * Each lookup getter passes the same literal as its plain counterpart, so both return the same
     * keyOf result.
     */
    public static String getTicketLookupKey() {
        return Helpers.keyOf("ticket");
    }

    public static String getIdKey() {
        return Helpers.keyOf("id");
    }

    public static String getMojioKey() {
        return Helpers.keyOf("mojio");
    }

    public static String getMojioLookupKey() {
        return Helpers.keyOf("mojio");
    }

    public static String getTokenKey() {
        return Helpers.keyOf("token");
    }

    public static String getIdLookupKey() {
        return Helpers.keyOf("id");
    }

    public static String getGogoInflightKey() {
        return Helpers.keyOf("gogoinflight");
    }

    public static String getGogoKey() {
        return Helpers.keyOf("gogo");
    }

    public static String getGogoStatusUrl() {
        return Helpers.keyOf("http://airborne.gogoinflight.com/abp/service/statusTray.do");
    }

    public static String getInflightUrl() {
        return Helpers.keyOf("https://inflight.example");
    }

    public static String getFlightKey() {
        return Helpers.keyOf("flight");
    }
}
