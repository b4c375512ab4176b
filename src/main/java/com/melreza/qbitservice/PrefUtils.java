package com.melreza.qbitservice;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences, all in the "PREF_UNIQUE_ID" file that BaseDashboard also reads, keyed by
 * the enum's name or by a plain String.
 */
public class PrefUtils
{
    private static SharedPreferences prefs()
    {
        return Config.getContext().getSharedPreferences("PREF_UNIQUE_ID", Context.MODE_PRIVATE);
    }

    public static String getPrefs(BaseConfig.PrefEnums key, String defaultValue)
    {
        return prefs().getString(key.name(), defaultValue);
    }

    public static boolean getPrefs(BaseConfig.PrefEnums key, boolean defaultValue)
    {
        return getPrefs(key.name(), defaultValue);
    }

    public static boolean getPrefs(String key, boolean defaultValue)
    {
        return prefs().getBoolean(key, defaultValue);
    }

    public static void setPrefs(BaseConfig.PrefEnums key, String value)
    {
        prefs().edit().putString(key.name(), value).apply();
    }

    public static void setPrefs(BaseConfig.PrefEnums key, boolean value)
    {
        setPrefs(key.name(), value);
    }

    public static void setPrefs(String key, boolean value)
    {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void clearPrefs()
    {
        prefs().edit().clear().apply();
    }
}
