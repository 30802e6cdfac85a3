/*
 * Wraps one private SharedPreferences file, named by NAMESPACE, behind a process-wide singleton.
 * It offers two ways to store data. setObject and getObject turn any object into a Gson JSON
 * string and back. setValue and getValue store Boolean, String, Float, Long and Integer natively,
 * choosing the typed call from the runtime class of the value or default. Each write is committed
 * before the method returns, and a key must be read back the same way it was written.
 */
package com.prineto.controllers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/* Singleton Pattern */

public class SettingsController {

     private SharedPreferences prefs;
     /**
      * Created once in the constructor and reused by setObject, while setValue replaces it with a
      * fresh editor on each write.
      */
     private SharedPreferences.Editor editor;

    private static SettingsController mInstance = null;
    private final int MODE = Context.MODE_PRIVATE;
    private final String NAMESPACE = "com.prineto.SettingsController";

    private SettingsController(Context context) {
        super();

        prefs = context.getSharedPreferences(NAMESPACE, MODE);
        editor = prefs.edit();

    }

    /**
     * Only the context from the first call opens the preferences, and contexts passed later are
     * ignored. The method is synchronized so two threads cannot both build an instance.
     */
    public static synchronized SettingsController getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SettingsController(context);
        }
        return mInstance;
    }

    public void setObject(String key, Object value) {

        Gson gson = new Gson();

        if (key == null || key.equals(""))
            throw new IllegalArgumentException("key is empty or null");

        if (value == null)
            throw new IllegalArgumentException("value/data is null");

        gson.toJson(value);

        // Stores the whole object as one JSON string under key and overwrites any earlier value of
        // any type; commit() is synchronous.
        editor.putString(key, gson.toJson(value));
        editor.commit();
    }

    public <T> T getObject(String key, Class<T> type) {
        Gson gson = new Gson();
        T obj = null;
        if (key == null || key.equals(""))
            throw new IllegalArgumentException("key is empty or null");

        if (type == null)
            throw new IllegalArgumentException("type is null");

        // A missing key yields null without calling Gson, so getObject returns null instead of
        // throwing.
        String l_strValue = prefs.getString(key, null);

        if (l_strValue != null) {
            try {
                obj = gson.fromJson(l_strValue, type);
            } catch (Exception e) {
                throw new IllegalArgumentException("Object stored with key " + key + " is an instance of other class");
            }
        }
        return obj;
    }


    /**
     * Only the five listed boxed types are written, and any other type or null leaves the file
     * unchanged. A literal 5 boxes to Integer and goes through putInt.
     */
    public void setValue(String key, Object data) {

        if (data instanceof Boolean) {
            editor = prefs.edit();
            editor.putBoolean(key, (Boolean) data);
            editor.commit();
        }

        else if (data instanceof String) {
            editor = prefs.edit();
            editor.putString(key, (String) data);
            editor.commit();
        }

        else if (data instanceof Float) {
            editor = prefs.edit();
            editor.putFloat(key, (Float) data);
            editor.commit();
        }

        else if (data instanceof Long) {
            editor = prefs.edit();
            editor.putLong(key, (Long) data);
            editor.commit();
        }

        else if (data instanceof Integer) {
            editor = prefs.edit();
            editor.putInt(key, (Integer) data);
            editor.commit();
        }
    }

    /**
     * The class of default_data picks the getter, so getValue("k", 0L) reads a long and
     * getValue("k", 0) reads an int. Reading an Integer-written key with a Long default makes
     * SharedPreferences throw ClassCastException. A null default reads the key as a String, and
     * any other default type returns null.
     */
    public Object getValue(String key, Object default_data) {

    	Object obj = null;

        if (default_data instanceof Boolean)
            obj = prefs.getBoolean(key, (Boolean) default_data);
        else if (default_data instanceof String)
            obj = prefs.getString(key, (String) default_data);
        else if (default_data instanceof Float)
            obj = prefs.getFloat(key, (Float) default_data);
        else if (default_data instanceof Long)
            obj = prefs.getLong(key, (Long) default_data);
        else if (default_data instanceof Integer)
            obj = prefs.getInt(key, (Integer) default_data);
        else if (default_data == null)
            obj = prefs.getString(key, null);

        return obj;
    }

}
