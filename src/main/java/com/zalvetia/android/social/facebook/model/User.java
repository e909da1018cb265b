/*
 * Builds a User from one Graph JSON object through parse, which calls the private constructor.
 */
package com.zalvetia.android.social.facebook.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Facebook user with the fields the engine asks for.
 */
public class User {

    public final String id;
    public final String name;
    public final String firstName;
    public final String lastName;

    private User(JSONObject json) throws JSONException {
        // Only id is required; each name field is null when the reply leaves it out.
        id = json.getString("id");
        name = json.optString("name", null);
        firstName = json.optString("first_name", null);
        lastName = json.optString("last_name", null);
    }

    public static User parse(JSONObject json) throws JSONException {
        return new User(json);
    }
}
