/*
 * Maps Graph JSON to Friend values: parseCollection walks the reply's data array in order and
 * builds each entry with parse, so the list keeps the reply's order.
 */
package com.zalvetia.android.social.facebook.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Facebook friend: id and name.
 */
public class Friend {

    public final String id;
    public final String name;

    private Friend(JSONObject json) throws JSONException {
        // id is required, and its absence throws JSONException; name falls back to null, not to an
        // empty string.
        id = json.getString("id");
        name = json.optString("name", null);
    }

    public static Friend parse(JSONObject json) throws JSONException {
        return new Friend(json);
    }

    /**
     * Parses every entry of the reply's "data" array.
     */
    public static List<Friend> parseCollection(JSONObject response) throws JSONException {
        JSONArray data = response.getJSONArray("data");
        List<Friend> list = new ArrayList<Friend>();
        for (int i = 0; i < data.length(); i++) {
            list.add(parse(data.getJSONObject(i)));
        }
        return list;
    }
}
