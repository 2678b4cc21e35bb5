package com.dalneza.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

import androidx.core.content.FileProvider;

import java.io.File;

public final class CommonUtils {

    private static final String LAUNCHED = "launched";

    private CommonUtils() {
    }

    /**
     * Sets the flag that Welcome.init reads, in the default shared preferences.
     */
    public static void launchedApp(Activity activity) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(LAUNCHED, true).apply();
    }

    public static boolean isLaunched(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(LAUNCHED, false);
    }

    /**
     * Above Android 10 the app's own external files folder, which needs no storage permission;
     * else the external storage root.
     */
    public static File getExternalStorageDirectory(Context context) {
        // Strictly above Q: on Android 10 itself this still returns the storage root.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            return context.getExternalFilesDir(null);
        }
        return Environment.getExternalStorageDirectory();
    }

    /**
     * Shares the image through the manifest's FileProvider, with a read grant on its content URI.
     */
    public static void onSharePicture(Activity activity, String path) {
        // The authority must match the provider in the manifest. A path outside its roots makes
        // getUriForFile throw IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this grant the receiving app cannot open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Share Picture"));
    }
}
