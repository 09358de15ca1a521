/*
 * Wraps one private SharedPreferences file with typed setters and getters, keyed by the constants
 * below. Each setter opens its own editor and writes a single value. It applies the write
 * asynchronously unless commit is requested. When a key is absent, getters fall back to "" for
 * strings and -1 for numbers, unless the caller passes its own default.
 */
package com.belsalor.doubtclearingapp.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreference {
    /**
     * Every instance reads and writes this same preferences file, whatever Context it is given.
     */
    private static final String PREFERENCE_KEY = "BELSALOR_DOUBT_CLEARING_APP";

    /**
     * SharedPreference Keys
     */
    public final static String LOGIN_USER_ID = "login_user_id";
    public final static String LOGIN_PASSWORD = "login_password";
    public static final String CALL_US_NUMBER = "call_us_number";
    public static final String FIRST_TIME_APP = "first_time_app";

    private SharedPreferences sharedPreferences;
    private Context context;

    public SharedPreference(Context ctx) {
        this.context = ctx;
        this.sharedPreferences = ctx.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
    }

    public void set(String key, String value) {
        set(key, value, false);
    }

    /**
     * commit() writes to disk synchronously on the calling thread. apply() updates the in-memory
     * values at once and writes to disk in the background.
     */
    public void set(String key, String value, boolean commit) {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putString(key, value);
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public void set(String key, int value) {
        set(key, value, false);
    }

    public void set(String key, int value, boolean commit) {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putInt(key, value);
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    /**
     * Always uses apply(); unlike the String and int setters, this one has no synchronous option.
     */
    public void set(String key, long value) {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public String getString(String key) {
        return sharedPreferences.getString(key, "");
    }

    public String getString(String key, String valueOnFailureDefault) {
        return sharedPreferences.getString(key, valueOnFailureDefault);
    }

    /**
     * Returns -1 both for a missing key and for a stored value of -1.
     */
    public int getInt(String key) {
        return sharedPreferences.getInt(key, -1);
    }

    public int getInt(String key, int valueOnFailureDefault) {
        return sharedPreferences.getInt(key, valueOnFailureDefault);
    }

    public long getLong(String key) {
        return sharedPreferences.getLong(key, -1);
    }

}
