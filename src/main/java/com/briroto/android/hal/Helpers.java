package com.briroto.android.hal;

import android.content.Context;
import android.os.Build;

import com.briroto.android.net.DiagLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Static string, parsing, encoding, formatting and iteration helpers shared by the whole SDK.
 * All members are null-tolerant unless noted.
 */
public final class Helpers
{
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private Helpers()
    {
    }

    // ---------------------------------------------------------------------------------------
    // String wrappers: mark plain text (keys, literals, names); they return it unchanged.
    // ---------------------------------------------------------------------------------------

    public static String staticString(String s) { return s; }
    public static String key(String s) { return s; }
    public static String literal(String s) { return s; }
    public static String text(String s) { return s; }
    public static String plain(String s) { return s; }
    public static String textOf(String s) { return s; }
    public static String toNative(String s) { return s; }
    public static String toKey(String s) { return s; }
    public static String createString(String s) { return s; }
    public static String keyOf(String s) { return s; }
    public static String str(String s) { return s; }
    public static String reveal(String s) { return s; }
    public static String staticName(String s) { return s; }

    // ---------------------------------------------------------------------------------------
    // Object wrappers: hand back the same object as the type the caller needs.
    // ---------------------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    public static <T> T wrapThis(Object o) { return (T) o; }
    @SuppressWarnings("unchecked")
    public static <T> T wrap(Object o) { return (T) o; }
    @SuppressWarnings("unchecked")
    public static <T> T asInterface(Object o) { return (T) o; }
    @SuppressWarnings("unchecked")
    public static <T> T identify(Object o) { return (T) o; }
    @SuppressWarnings("unchecked")
    public static <T> T identity(Object o) { return (T) o; }
    @SuppressWarnings("unchecked")
    public static <T> T asNotifier(Object o) { return (T) o; }
    @SuppressWarnings("unchecked")
    public static <T> T ownerOf(Object o) { return (T) o; }
    @SuppressWarnings("unchecked")
    public static <T> T toListenable(Object o) { return (T) o; }

    public static <T> T cast(Object o, Class<T> type)
    {
        return type.cast(o);
    }

    // ---------------------------------------------------------------------------------------
    // Null / empty tests and null-to-empty conversions.
    // ---------------------------------------------------------------------------------------

    public static boolean isEmpty(String s)
    {
        return (null == s) || (0 == s.length());
    }

    public static boolean isNullOrEmpty(String s)
    {
        return isEmpty(s);
    }

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(String s)
    {
        return (null == s) || (0 == s.trim().length());
    }

    public static String safeString(String s)
    {
        return (null == s) ? "" : s;
    }

    public static String nullToEmpty(String s)
    {
        return safeString(s);
    }

    public static String orEmpty(String s)
    {
        return safeString(s);
    }

    public static String toSafeString(Object o)
    {
        return (null == o) ? "" : o.toString();
    }

    /** Non-null, trimmed form of a value read from the platform (cursor column, Build field). */
    public static String sanitize(String s)
    {
        return (null == s) ? "" : s.trim();
    }

    public static String emptyString()
    {
        return "";
    }

    public static String empty()
    {
        return "";
    }

    // ---------------------------------------------------------------------------------------
    // Null-safe equality: two nulls are equal, a null never equals a non-null.
    // ---------------------------------------------------------------------------------------

    public static boolean safeEquals(String a, String b)
    {
        return (null == a) ? (null == b) : a.equals(b);
    }

    public static boolean isEqual(String a, String b) { return safeEquals(a, b); }
    public static boolean equalsSafe(String a, String b) { return safeEquals(a, b); }
    public static boolean stringsEqual(String a, String b) { return safeEquals(a, b); }
    public static boolean areEqual(String a, String b) { return safeEquals(a, b); }

    // ---------------------------------------------------------------------------------------
    // To text: numbers, log values, decimals, distances, bearings, remaining time.
    // ---------------------------------------------------------------------------------------

    public static String toString(int value)
    {
        return Integer.toString(value);
    }

    public static String toString(long value)
    {
        return Long.toString(value);
    }

    /** A value for a log line; null shows as "(null)". */
    public static String toLogString(String s)
    {
        return (null == s) ? "(null)" : s;
    }

    /** Fixed number of decimals with a '.' separator whatever the locale: (47.6, 5) gives "47.60000". */
    public static String formatDecimal(double value, int digits)
    {
        if (Double.isNaN(value) || Double.isInfinite(value))
        {
            return Double.toString(value);
        }
        return String.format(Locale.US, "%." + Math.max(0, digits) + "f", value);
    }

    /**
     * Distance for a list row. Metric: "850 m", "1.2 km", "12 km"; imperial: "500 ft" below a
     * tenth of a mile, then "0.3 mi", "1.2 mi", "12 mi".
     */
    public static String formatDistance(double meters, boolean metric)
    {
        if (Double.isNaN(meters))
        {
            return "";
        }
        meters = Math.abs(meters);
        if (metric)
        {
            if (meters < 1000.0)
            {
                return Math.round(meters) + " m";
            }
            double km = meters / 1000.0;
            return (km < 10.0) ? String.format(Locale.US, "%.1f km", km) : Math.round(km) + " km";
        }
        double miles = meters / 1609.344;
        if (miles < 0.1)
        {
            return Math.round(meters / 0.3048) + " ft";
        }
        return (miles < 10.0) ? String.format(Locale.US, "%.1f mi", miles) : Math.round(miles) + " mi";
    }

    private static final String[] BEARING_SHORT = { "N", "NE", "E", "SE", "S", "SW", "W", "NW" };
    private static final String[] BEARING_LONG  = { "North", "Northeast", "East", "Southeast",
                                                    "South", "Southwest", "West", "Northwest" };

    /** Compass direction (8 points) of a bearing in degrees, e.g. 50 gives "NE" or "Northeast". */
    public static String formatBearing(double degrees, boolean longNames)
    {
        if (Double.isNaN(degrees) || Double.isInfinite(degrees))
        {
            return "";
        }
        double d = degrees % 360.0;
        if (d < 0)
        {
            d += 360.0;
        }
        int index = ((int) Math.floor((d + 22.5) / 45.0)) % 8;
        return longNames ? BEARING_LONG[index] : BEARING_SHORT[index];
    }

    /**
     * Time left for the active-share notification: seconds under a minute, otherwise minutes
     * (rounded up) with hours when needed, e.g. "45 sec", "5 min", "1 hr 5 min" when
     * abbreviated, or "5 minutes", "1 hour 5 minutes" in full.
     */
    public static String formatTimeRemaining(Context context, long millis, boolean abbreviated)
    {
        if (millis < 0)
        {
            millis = 0;
        }
        long seconds = (millis + 999) / 1000;
        if (seconds < 60)
        {
            return seconds + (abbreviated ? " sec" : ((1 == seconds) ? " second" : " seconds"));
        }
        long totalMinutes = (seconds + 59) / 60;
        long hours = totalMinutes / 60;
        long minutes = totalMinutes % 60;
        StringBuilder sb = new StringBuilder(24);
        if (hours > 0)
        {
            sb.append(hours).append(abbreviated ? " hr" : ((1 == hours) ? " hour" : " hours"));
        }
        if ((minutes > 0) || (0 == hours))
        {
            if (sb.length() > 0)
            {
                sb.append(' ');
            }
            sb.append(minutes).append(abbreviated ? " min" : ((1 == minutes) ? " minute" : " minutes"));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------------------------------
    // Parsing. Surrounding whitespace is ignored; integers give 0 and doubles NaN on failure.
    // ---------------------------------------------------------------------------------------

    public static long parseLong(String s)
    {
        if (null == s)
        {
            return 0;
        }
        try
        {
            return Long.parseLong(s.trim());
        }
        catch (NumberFormatException ex)
        {
            return 0;
        }
    }

    public static int parseInt(String s)
    {
        if (null == s)
        {
            return 0;
        }
        try
        {
            return Integer.parseInt(s.trim());
        }
        catch (NumberFormatException ex)
        {
            return 0;
        }
    }

    public static double parseDouble(String s)
    {
        if (null == s)
        {
            return Double.NaN;
        }
        try
        {
            return Double.parseDouble(s.trim());
        }
        catch (NumberFormatException ex)
        {
            return Double.NaN;
        }
    }

    public static double toDouble(String s)
    {
        return parseDouble(s);
    }

    public static long toLong(String s)
    {
        return parseLong(s);
    }

    /** JSON number text to long; text that is only valid as a double (e.g. "1e3") is truncated. */
    public static long strToLong(String s)
    {
        if (null == s)
        {
            return 0;
        }
        String t = s.trim();
        try
        {
            return Long.parseLong(t);
        }
        catch (NumberFormatException ex)
        {
            double d = parseDouble(t);
            return Double.isNaN(d) ? 0 : (long) d;
        }
    }

    public static double strToDouble(String s)
    {
        return parseDouble(s);
    }

    /** "major.minor" version text as a number: "1.3" gives exactly 1.3; anything after a second dot is ignored. */
    public static double parseVersion(String s)
    {
        if (isBlank(s))
        {
            return 0;
        }
        String t = s.trim();
        int dot = t.indexOf('.');
        if (-1 != dot)
        {
            int second = t.indexOf('.', dot + 1);
            if (-1 != second)
            {
                t = t.substring(0, second);
            }
        }
        double d = parseDouble(t);
        return Double.isNaN(d) ? 0 : d;
    }

    // ---------------------------------------------------------------------------------------
    // Substrings and splitting. Indexes are clamped to the string; null input gives null.
    // ---------------------------------------------------------------------------------------

    public static String substring(String s, int begin, int end)
    {
        if (null == s)
        {
            return null;
        }
        int len = s.length();
        begin = Math.max(0, Math.min(begin, len));
        end = Math.max(begin, Math.min(end, len));
        return s.substring(begin, end);
    }

    public static String substring(String s, int begin)
    {
        return (null == s) ? null : substring(s, begin, s.length());
    }

    public static String substringFrom(String s, int begin)
    {
        return substring(s, begin);
    }

    public static String left(String s, int begin, int end)
    {
        return substring(s, begin, end);
    }

    public static String safeSubstring(String s, int begin, int end)
    {
        return substring(s, begin, end);
    }

    /** Splits on each occurrence of the separator; empty pieces are dropped ("//a/b" gives a, b). */
    public static GVector<String> split(String s, String separator)
    {
        GVector<String> result = new GVector<String>();
        if (isEmpty(s))
        {
            return result;
        }
        if (isEmpty(separator))
        {
            result.addElement(s);
            return result;
        }
        int start = 0;
        int sepLen = separator.length();
        while (start <= s.length())
        {
            int next = s.indexOf(separator, start);
            if (-1 == next)
            {
                next = s.length();
            }
            if (next > start)
            {
                result.addElement(s.substring(start, next));
            }
            start = next + sepLen;
        }
        return result;
    }

    public static GVector<String> split(String s, char separator)
    {
        return split(s, String.valueOf(separator));
    }

    /** Regular-expression replace (String.replaceAll); null input gives null. */
    public static String replaceAll(String s, String regex, String replacement)
    {
        return (null == s) ? null : s.replaceAll(regex, replacement);
    }

    // ---------------------------------------------------------------------------------------
    // Encoding: URL (UTF-8), JSON string bodies, bytes, chars, cache names, URLs, addresses.
    // ---------------------------------------------------------------------------------------

    /** UTF-8 percent-encoding usable in paths and queries (space is %20); null gives "". */
    public static String urlEncode(String s)
    {
        if (null == s)
        {
            return "";
        }
        try
        {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        }
        catch (UnsupportedEncodingException ex)
        {
            return s;
        }
    }

    public static String encode(String s)
    {
        return urlEncode(s);
    }

    /** UTF-8 percent-decoding ('+' is a space); malformed input is returned as is, null gives "". */
    public static String urlDecode(String s)
    {
        if (null == s)
        {
            return "";
        }
        try
        {
            return URLDecoder.decode(s, "UTF-8");
        }
        catch (UnsupportedEncodingException ex)
        {
            return s;
        }
        catch (IllegalArgumentException ex)
        {
            return s;
        }
    }

    /** JSON string body without the surrounding quotes; null gives "". */
    public static String escapeJson(String s)
    {
        if (null == s)
        {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0, len = s.length(); i < len; i++)
        {
            char ch = s.charAt(i);
            switch (ch)
            {
                case '"':  sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\b': sb.append("\\b");  break;
                case '\f': sb.append("\\f");  break;
                case '\n': sb.append("\\n");  break;
                case '\r': sb.append("\\r");  break;
                case '\t': sb.append("\\t");  break;
                default:
                    if ((ch < 0x20) || (0x2028 == ch) || (0x2029 == ch))
                    {
                        sb.append(String.format(Locale.US, "\\u%04x", (int) ch));
                    }
                    else
                    {
                        sb.append(ch);
                    }
                    break;
            }
        }
        return sb.toString();
    }

    public static String escapeString(String s)
    {
        return escapeJson(s);
    }

    /** UTF-8 bytes; null gives an empty array. */
    public static byte[] stringToBytes(String s)
    {
        return (null == s) ? new byte[0] : s.getBytes(UTF8);
    }

    /** A fresh, writable copy of the characters; null gives an empty array. */
    public static char[] toCharArray(String s)
    {
        return (null == s) ? new char[0] : s.toCharArray();
    }

    public static String fromCharArray(char[] chars)
    {
        return (null == chars) ? "" : new String(chars);
    }

    /** Cache file name for a URL: the hex MD5 of its UTF-8 text (safe for any file system). */
    public static String toFileName(String url)
    {
        byte[] data = stringToBytes(url);
        byte[] digest;
        try
        {
            digest = MessageDigest.getInstance("MD5").digest(data);
        }
        catch (Exception ex)
        {
            return "u" + Integer.toHexString(safeString(url).hashCode());
        }
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest)
        {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16));
            sb.append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /**
     * Canonical form of an API URL: https:// added when no scheme is given, scheme and host in
     * lower case, repeated slashes in the path collapsed ("Api.x.com//v2/" gives
     * "https://api.x.com/v2/").
     */
    public static String normalizeUrl(String url)
    {
        if (null == url)
        {
            return null;
        }
        String s = url.trim();
        int schemeEnd = s.indexOf("://");
        String scheme = "https";
        if (-1 != schemeEnd)
        {
            scheme = s.substring(0, schemeEnd).toLowerCase(Locale.US);
            s = s.substring(schemeEnd + 3);
        }
        while (s.startsWith("/"))
        {
            s = s.substring(1);
        }
        int slash = s.indexOf('/');
        String host = (-1 == slash) ? s : s.substring(0, slash);
        String path = (-1 == slash) ? "" : s.substring(slash);
        StringBuilder sb = new StringBuilder(url.length() + 8);
        sb.append(scheme).append("://").append(host.toLowerCase(Locale.US));
        char last = 0;
        for (int i = 0, len = path.length(); i < len; i++)
        {
            char ch = path.charAt(i);
            if (('/' == ch) && ('/' == last))
            {
                continue;
            }
            sb.append(ch);
            last = ch;
        }
        return sb.toString();
    }

    /** Key stored with a push registration: app version plus platform API level. */
    public static String toVersionKey(String versionName)
    {
        return safeString(versionName) + "/" + Build.VERSION.SDK_INT;
    }

    /** Phone address reduced to digits and '+' signs: "+1 (206) 555-0100" gives "+12065550100". */
    public static String cleanAddress(String address)
    {
        if (null == address)
        {
            return "";
        }
        StringBuilder sb = new StringBuilder(address.length());
        for (int i = 0, len = address.length(); i < len; i++)
        {
            char ch = address.charAt(i);
            if (((ch >= '0') && (ch <= '9')) || ('+' == ch))
            {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------------------------------
    // Iteration: a null collection iterates as empty.
    // ---------------------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    public static <T> Iterable<T> iterate(Iterable<? extends T> items)
    {
        return (null == items) ? Collections.<T>emptyList() : (Iterable<T>) items;
    }

    public static <T> Iterable<T> safeIterable(Iterable<? extends T> items) { return iterate(items); }
    public static <T> Iterable<T> iterable(Iterable<? extends T> items) { return iterate(items); }
    public static <T> Iterable<T> asIterable(Iterable<? extends T> items) { return iterate(items); }
    public static <T> Iterable<T> toIterable(Iterable<? extends T> items) { return iterate(items); }

    public static Iterable<String> toStringIterable(String[] items)
    {
        return (null == items) ? Collections.<String>emptyList() : Arrays.asList(items);
    }

    /** A new list holding the items in order. */
    public static <T> List<T> toList(Iterable<? extends T> items)
    {
        List<T> list = new ArrayList<T>();
        if (null != items)
        {
            for (T item : items)
            {
                list.add(item);
            }
        }
        return list;
    }

    public static <T> List<T> safeList(List<T> list)
    {
        return (null == list) ? Collections.<T>emptyList() : list;
    }

    /** Snapshot, safe to iterate while the original changes. */
    public static <T> List<T> copyOf(Collection<? extends T> items)
    {
        return (null == items) ? new ArrayList<T>() : new ArrayList<T>(items);
    }

    // ---------------------------------------------------------------------------------------
    // Logging and errors.
    // ---------------------------------------------------------------------------------------

    public static void log(int level, String msg)
    {
        DiagLog.log(level, msg);
    }

    public static void handleException(Throwable ex, boolean forceDisplay)
    {
        DiagLog.logThrowable(ex, forceDisplay);
    }

    /** Logs a warning naming the unsupported method that called it; does not throw. */
    public static void notImplemented()
    {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        String where = (stack.length > 1) ? (stack[1].getClassName() + "." + stack[1].getMethodName()) : "?";
        DiagLog.log(DiagLog.WARNING, "Not implemented: " + where);
    }

    // ---------------------------------------------------------------------------------------
    // Platform wrappers and ids.
    // ---------------------------------------------------------------------------------------

    public static void arrayCopy(byte[] src, int srcPos, byte[] dest, int destPos, int length)
    {
        System.arraycopy(src, srcPos, dest, destPos, length);
    }

    public static int floatToIntBits(float value)
    {
        return Float.floatToIntBits(value);
    }

    public static boolean isLetter(char ch)
    {
        return Character.isLetter(ch);
    }

    public static boolean isDigit(char ch)
    {
        return Character.isDigit(ch);
    }

    /** New random unique id (UUID text). */
    public static String createId()
    {
        return UUID.randomUUID().toString();
    }

    /** Logging URL used until the server config names one (same as the config default g.logUrl). */
    public static String defaultUrl()
    {
        return "https://upload.mapshare.example/";
    }
}
