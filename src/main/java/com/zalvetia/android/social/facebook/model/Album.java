/*
 * Turns Graph JSON objects into Album values: parse builds one, and parseCollection calls parse
 * for each entry of the reply's data array, in order.
 */
package com.zalvetia.android.social.facebook.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Facebook photo album: id and name.
 */
public class Album {

    public final String id;
    public final String name;

    private Album(JSONObject json) throws JSONException {
        // getString throws JSONException when id is missing, so one entry without an id fails the
        // whole collection; a missing name stays null.
        id = json.getString("id");
        name = json.optString("name", null);
    }

    public static Album parse(JSONObject json) throws JSONException {
        return new Album(json);
    }

    /**
     * Parses every entry of the reply's "data" array.
     */
    public static List<Album> parseCollection(JSONObject response) throws JSONException {
        JSONArray data = response.getJSONArray("data");
        List<Album> list = new ArrayList<Album>();
        for (int i = 0; i < data.length(); i++) {
            list.add(parse(data.getJSONObject(i)));
        }
        return list;
    }
}
