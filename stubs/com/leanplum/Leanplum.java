package com.leanplum;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small working replacement for the Leanplum SDK, whose servers can't be had here. start loads
 * the variables from variables.json beside this class (it plays the dashboard's part); each
 * tracked event is recorded in the log (tag "Leanplum") instead of being sent.
 */
public final class Leanplum {

    private static final String TAG = "Leanplum";

    private static JSONObject variables;

    private Leanplum() {
    }

    public static void start(Context context) {
        try (InputStream in = Leanplum.class.getResourceAsStream("variables.json")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; )
                bytes.write(buffer, 0, n);
            variables = new JSONObject(bytes.toString("UTF-8"));
            Log.d(TAG, "start, variables " + variables.names());
        } catch (IOException | JSONException e) {
            Log.e(TAG, "start: variables not loaded", e);
        }
    }

    public static void track(String event) {
        Log.d(TAG, "track " + event);
    }

    public static void track(String event, String info) {
        Log.d(TAG, "track " + event + " info " + info);
    }

    public static void track(String event, double value) {
        Log.d(TAG, "track " + event + " value " + value);
    }

    public static void track(String event, double value, String info) {
        Log.d(TAG, "track " + event + " value " + value + " info " + info);
    }

    /**
     * The variable at this path of keys, or null where the path does not resolve (and before
     * start).
     */
    public static Object objectForKeyPath(Object... components) {
        Object value = variables;
        for (Object component : components) {
            if (!(value instanceof JSONObject))
                return null;
            value = ((JSONObject) value).opt(String.valueOf(component));
        }
        return value;
    }
}
