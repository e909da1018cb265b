package com.zalvetia.android.social.facebook.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Facebook photo with the fields the engine asks for. A freshly posted photo has only its id.
 */
public class Photo {

    public final String id;
    public final String picture;
    public final String source;
    public final int width;
    public final int height;

    private Photo(JSONObject json) throws JSONException {
        id = json.getString("id");
        picture = json.optString("picture", null);
        source = json.optString("source", null);
        width = json.optInt("width");
        height = json.optInt("height");
    }

    public static Photo parse(JSONObject json) throws JSONException {
        return new Photo(json);
    }

    /**
     * Parses every entry of the reply's "data" array.
     */
    public static List<Photo> parseCollection(JSONObject response) throws JSONException {
        JSONArray data = response.getJSONArray("data");
        List<Photo> list = new ArrayList<Photo>();
        for (int i = 0; i < data.length(); i++) {
            list.add(parse(data.getJSONObject(i)));
        }
        return list;
    }
}
