/*
 * Wraps one SharedPreferences file, opened once in the constructor, so callers read and write int,
 * boolean, long and String values under string keys. Each getter falls back to the caller's
 * default when the key is missing.
 */
package com.renrafen.amberutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to one preference file, opened by name. Writes use apply().
 */
public class BasePreference {

    private final SharedPreferences sharedPreferences;

    public BasePreference(Context context, String spName) {
        // MODE_PRIVATE keeps the file to this app; two instances built with the same spName read
        // and write the same stored values.
        sharedPreferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    /**
     * Reading a key that was stored as another type throws ClassCastException instead of returning
     * defaultValue.
     */
    public int getInt(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    public void saveInt(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public void saveBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return sharedPreferences.getLong(key, defaultValue);
    }

    public void saveLong(String key, long value) {
        sharedPreferences.edit().putLong(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public void saveString(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }
}
