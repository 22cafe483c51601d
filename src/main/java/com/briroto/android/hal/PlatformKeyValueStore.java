package com.briroto.android.hal;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * KeyValueStore on Android shared preferences; each store name is its own preferences file.
 */
class PlatformKeyValueStore implements KeyValueStore
{
    private final SharedPreferences prefs;

    public PlatformKeyValueStore(Context context, String name)
    {
        prefs = context.getSharedPreferences(Helpers.isEmpty(name) ? "com.briroto.android.v2.prefs" : name, Context.MODE_PRIVATE);
    }

    public void putLong(String key, long value)
    {
        prefs.edit().putLong(key, value).apply();
    }

    public long getLong(String key, long defValue)
    {
        try
        {
            return prefs.getLong(key, defValue);
        }
        catch (ClassCastException e)
        {
            return defValue;
        }
    }

    public void putString(String key, String value)
    {
        prefs.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue)
    {
        try
        {
            return prefs.getString(key, defValue);
        }
        catch (ClassCastException e)
        {
            return defValue;
        }
    }

    public void remove(String key)
    {
        prefs.edit().remove(key).apply();
    }
}
