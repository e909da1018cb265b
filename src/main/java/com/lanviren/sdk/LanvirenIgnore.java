/*
 * Defines the "ignore" event, type 0. init sets the endpoint and identity fields inherited from
 * LanvirenEvent.
 */
package com.lanviren.sdk;

import android.content.Context;

class LanvirenIgnore extends LanvirenEvent implements LanvirenAPI  {

    protected LanvirenIgnore(Context ctx, LanvirenSessionInfo info) {
        super(ctx, info);
    }
    @Override
    protected void init(Context ctx) {
        this.ctx = ctx;
        urlbase = "https://e.lanviren.com/api/v1/event";
        eventType = 0;
        eventName = "ignore";
    }
}
