package com.briroto.android.hal.serial;

import java.util.Base64;

/**
 * Text form of binary data: base64 (RFC 4648), as JSON image data and the
 * WebSocket handshake (RFC 6455) need it. The flags argument follows
 * android.util.Base64; 0 and NO_CLOSE both give the plain form on one line.
 */
public final class Hex
{
    public static String encode(byte[] data)
    {
        return encode(data, data.length, 0);
    }

    public static String encode(byte[] data, int flags)
    {
        return encode(data, data.length, flags);
    }

    public static String encode(byte[] data, int length, int flags)
    {
        byte[] bytes = (length == data.length) ? data : java.util.Arrays.copyOf(data, length);
        return Base64.getEncoder().encodeToString(bytes);
    }

    public static byte[] decode(String text)
    {
        return Base64.getMimeDecoder().decode(text);
    }
}
