/*
 * Wraps one private SharedPreferences file for the app, with helpers to get readers and editors
 * and to save and load strings, ints and serialized objects. Objects are stored as strings made by
 * ObjectSerializer and turned back into objects on read. Each save opens a fresh editor and writes
 * with commit, which blocks until the write to disk finishes. The Activity and Context overloads
 * use the same file name and work the same way.
 */
package com.utility;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

public class PreferenceUtility {

    /**
     * Every helper reads and writes this one file name, so all keys share one namespace across the
     * app.
     */
    public static final String APP_PREFERENCE_NAME = "BOUNDARIES_PREF";


    public static SharedPreferences getAppSharedPreference(Activity context) {
        SharedPreferences prefs = context.getSharedPreferences(APP_PREFERENCE_NAME, Context.MODE_PRIVATE);
        return prefs;
    }

    public static SharedPreferences getAppSharedPreference(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(APP_PREFERENCE_NAME, Context.MODE_PRIVATE);
        return prefs;
    }


    public static SharedPreferences.Editor getAppPrefsEditor(Activity context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(APP_PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        return editor;
    }

    public static SharedPreferences.Editor getAppPrefsEditor(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(APP_PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        return editor;
    }

    public static void saveObjectInAppPreference(Activity context, Object object, String key) {
        SharedPreferences.Editor prefs = getAppPrefsEditor(context);
        try {
            // A null object puts a null string, which SharedPreferences treats as removing the
            // key, so a later read returns null.
            prefs.putString(key, object != null ? ObjectSerializer.serialize(object) : null);

        } catch (IOException e) {
            // On a serialization error nothing is put on this fresh editor, so the commit below
            // leaves the key's old value in place.
            e.printStackTrace();
        }
        prefs.commit();
    }

    public static void saveObjectInAppPreference(Context context, Object object, String key) {
        SharedPreferences.Editor prefs = getAppPrefsEditor(context);
        try {
            prefs.putString(key, object != null ? ObjectSerializer.serialize(object) : null);

        } catch (IOException e) {
            e.printStackTrace();
        }
        prefs.commit();
    }

    public static Object getObjectInAppPreference(Activity context, String key) {
        SharedPreferences preference = getAppSharedPreference(context);
        // A null default separates a missing key from stored data, so deserialization only runs on
        // a real value.
        String serialized = preference.getString(key, null);
        Object object = null;
        if (serialized != null)
            try {
                object = ObjectSerializer.deserialize(serialized);
            } catch (IOException | ClassNotFoundException e) {

                // A failed read returns null, the same result as a missing key.
                e.printStackTrace();
            }
        return object;
    }

    public static Object getObjectInAppPreference(Context context, String key) {
        SharedPreferences preference = getAppSharedPreference(context);
        String serialized = preference.getString(key, null);
        Object object = null;
        if (serialized != null) {
            try {
                object = ObjectSerializer.deserialize(serialized);
            } catch (IOException | ClassNotFoundException e) {

                e.printStackTrace();
            }
        }
        return object;
    }

    public static void saveStringInPreference(Activity context, String key, String value) {
        SharedPreferences.Editor editor = getAppPrefsEditor(context);
        editor.putString(key, value);
        editor.commit();
    }

    public static void saveIntInPreference(Activity context, String key, int value) {
        SharedPreferences.Editor editor = getAppPrefsEditor(context);
        editor.putInt(key, value);
        editor.commit();
    }


    public static int getIntFromPreference(Activity context, String key) {
        SharedPreferences prefs = getAppSharedPreference(context);
        // Missing keys read as 0, so a stored 0 cannot be told apart from an absent value.
        return prefs.getInt(key, 0);


    }

    /**
     * Package-private, so only classes in com.utility can call it. A missing key reads as an empty
     * string.
     */
    static String getStringFromPreference(Activity context, String key) {
        SharedPreferences prefs = getAppSharedPreference(context);
        return prefs.getString(key, "");


    }

}
