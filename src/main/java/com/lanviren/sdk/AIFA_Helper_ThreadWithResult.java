/*
 * Looks up the advertising ID on its own thread and passes it to the ResultSetter with the tag
 * "AIFA", or "None" with "NONE" when ApSingleton says the Play Store is unavailable or any
 * exception occurs. On success it also stores the limit-ad-tracking flag and the ID on the shared
 * ApSingleton. setResultSetter must be called before start, because every path through run calls
 * the setter.
 */
package com.lanviren.sdk;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

class AIFA_Helper_ThreadWithResult extends Thread {

    static final String TAG = "Lanviren SDK/AIFA";
    private Context ctx = null;
    private ResultSetter setter;

    AIFA_Helper_ThreadWithResult(Context ctx) {
        this.ctx = ctx;
    }

    public void run() {
        ApSingleton apsInfo = ApSingleton.getInstance(ctx);
        AdvertisingIdClient.Info info = null;

        try {
            if (!apsInfo.playStoreAvailable) {
                setter.setResult("None", "NONE");
                return;
            }
            // This call blocks, which is why it runs on a separate thread.
            info = AdvertisingIdClient.getAdvertisingIdInfo(ctx.getApplicationContext());

        } catch (IOException ex) {
                setter.setResult("None", "NONE");
            return;
        } catch (GooglePlayServicesNotAvailableException ex) {
                setter.setResult("None", "NONE");
            return;
        } catch (GooglePlayServicesRepairableException ex) {
                setter.setResult("None", "NONE");
            return;
        } catch (Exception ex) {
                setter.setResult("None", "NONE");
            return;
        }

        // info is non-null here, since every failure path above has already returned.
        String id = info.getId();

          apsInfo.isLAT = info.isLimitAdTrackingEnabled();
          setter.setResult(id, "AIFA");
          apsInfo.true_AIFA = id;
        return;
    }

    public void setResultSetter(ResultSetter setter) {
        this.setter = setter;
    }

}
