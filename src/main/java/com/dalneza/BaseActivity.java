package com.dalneza;

import android.app.Activity;
import android.content.Intent;

import com.dalneza.utils.AppFactory;

/**
 * Base of every screen: the interstitial ad and sharing the app's store link.
 */
public abstract class BaseActivity extends Activity {

    public void showAds() {
        AppFactory.getStartAppAd(this).showAd();
    }

    /**
     * Shares the app's Play Store link as plain text, built from getPackageName, through a chooser
     * that asks for the target app each time.
     */
    public void shareApps() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(intent, "Share App"));
    }
}
