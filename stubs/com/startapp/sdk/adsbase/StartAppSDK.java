/*
 * Stand-in for StartApp's ad SDK, which is not served here: it keeps the app id and reaches no
 * ad network. Only the members that the app calls.
 */
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.util.Log;

public final class StartAppSDK {

    static String appId;

    private StartAppSDK() {
    }

    public static void initParams(Context context, String id) {
        appId = id;
        Log.i("StartAppSDK", "initialised with app id " + id);
    }
}
