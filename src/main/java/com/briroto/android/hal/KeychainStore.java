package com.briroto.android.hal;

import android.content.Context;
import android.content.SharedPreferences;

/** @hide */
class KeychainStore implements StringStore {
    public KeychainStore(Context context)
    {
        prefs = context.getSharedPreferences(PREFS_NAME, 0);
    }

    @Override
    public boolean writeString(String key, String value, boolean eod) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
        return true;
    }

    @Override
    public String getStringValue(String key, boolean eod)
    {
        return prefs.getString(key, null);
    }

    @Override
    public boolean getBooleanValue(String key, boolean eod)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
        return true;
    }
    
    public static final String PREFS_NAME = "com.briroto.android.v2.keychain";
    private SharedPreferences prefs;
}
