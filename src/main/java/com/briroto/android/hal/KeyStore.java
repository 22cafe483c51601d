package com.briroto.android.hal;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

/**
 * Key material of this installation, made at random on first use and kept in private
 * preferences (in memory only while no platform context exists yet): the install id, the key for
 * local encryption, and the key for messages to other apps with its id (the first 16 hex digits
 * of the key's SHA-1), which the receiving side uses to pick the key.
 */
class KeyStore
{
    private static final String PREFS = "com.briroto.android.v2.keystore";
    private static final java.util.Hashtable<String, String> memory = new java.util.Hashtable<String, String>();
    private static final java.util.Set<String> unsaved = new java.util.HashSet<String>();

    public static String getInstallId()
    {
        return get("install_id");
    }

    public static String getLocalKey()
    {
        return get("local_key");
    }

    public static String getEncryptionKey()
    {
        return get("message_key");
    }

    public static String getKeyId()
    {
        String hash = DeviceInfo.sha1String(getEncryptionKey());
        return (null == hash) ? null : Helpers.substring(hash, 0, 16);
    }

    private static synchronized String get(String name)
    {
        String value = memory.get(name);
        if (null != value && !unsaved.contains(name)) return value;
        Context context = PermissionChecker.getContext(null);
        SharedPreferences prefs = (null == context) ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String stored = (null == prefs) ? null : prefs.getString(name, null);
        if (null != stored) value = stored;
        if (null == value) value = "install_id".equals(name) ? DeviceInfo.randomUuid() : randomKey();
        if (null != prefs && null == stored) prefs.edit().putString(name, value).commit();
        if (null == prefs) unsaved.add(name); else unsaved.remove(name);
        memory.put(name, value);
        return value;
    }

    private static String randomKey()
    {
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder(64);
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
