package com.zalvetia.android.social.facebook;

import android.content.Context;

import com.facebook.AccessToken;
import com.renroto.thesandbox.android.R;

/**
 * The Facebook session: the app id and callback URL from the string resources, and the access
 * token of the user signed in to Facebook.
 */
public class FacebookSession {

    private final String applicationId;
    private final String callbackUrl;

    public FacebookSession(Context context) {
        applicationId = context.getString(R.string.facebook_app_id);
        callbackUrl = context.getString(R.string.facebook_callback_url);
    }

    /**
     * The signed-in user's token.
     */
    public String getAccessToken() {
        return AccessToken.getCurrent();
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }
}
