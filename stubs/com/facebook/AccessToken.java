// Stand-in for Facebook sign-in (the Facebook SDK's login), a service not rebuilt here: the user
// counts as signed in, with an access token made once per run.
package com.facebook;

import java.util.UUID;

public final class AccessToken {

    private static final String current = UUID.randomUUID().toString().replace("-", "");

    private AccessToken() {
    }

    public static String getCurrent() {
        return current;
    }
}
