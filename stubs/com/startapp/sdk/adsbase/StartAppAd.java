/*
 * Stand-in for StartApp's interstitial ad, which is not served here: showing one only logs it;
 * no ad network is reached and nothing is drawn.
 */
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.util.Log;

public class StartAppAd {

    public StartAppAd(Context context) {
    }

    public void showAd() {
        Log.i("StartAppAd", "interstitial ad for app id " + StartAppSDK.appId);
    }
}
