/*
 * Creates one StartAppAd lazily on the application context and keeps it in a static field for
 * every caller. destroy() drops it, so the next call builds a fresh one.
 */
package com.dalneza.utils;

import android.content.Context;

import com.startapp.sdk.adsbase.StartAppAd;

/**
 * Holds the one interstitial ad that every screen shows.
 */
public final class AppFactory {

    private static StartAppAd startAppAd;

    private AppFactory() {
    }

    public static StartAppAd getStartAppAd(Context context) {
        if (startAppAd == null) {
            startAppAd = new StartAppAd(context.getApplicationContext());
        }
        return startAppAd;
    }

    public static void destroy() {
        startAppAd = null;
    }
}
