/*
 * Shows a welcome dialog with the app name and a short hint. It is skipped once
 * CommonUtils.isLaunched reads the launched flag, which this class never sets itself.
 */
package com.dalneza;

import android.app.Activity;
import android.app.AlertDialog;

import com.dalneza.utils.CommonUtils;
import com.example.photosuit.R;

/**
 * Welcome dialog, shown only until the app has been launched once.
 */
public final class Welcome {

    private Welcome() {
    }

    public static void init(Activity activity) {
        if (CommonUtils.isLaunched(activity)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Welcome to " + activity.getString(R.string.app_name))
                .setMessage("Take a photo or pick one from your gallery; your saved photos are in My Photos.")
                .setPositiveButton("OK", null)
                .show();
    }
}
