/*
 * Acts as the home screen: it sets up ads, records the GPU's maximum texture size, and sends the
 * camera, system picker and folder buttons through a runtime-permission check before starting the
 * subclass's capture or gallery screens. check(code) either starts a permission request under the
 * button's code (12 camera, 13 picker, 14 folder), shows a settings dialog, or returns false so
 * the button proceeds at once. onRequestPermissionsResult then resumes the same action once
 * nothing is missing. askablePermission splits the state into perm (still requestable) and
 * disabled (permanently denied), and it must run before either list is read.
 */
package com.dalneza;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.opengl.GLES10;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.dalneza.utils.AppFactory;
import com.dalneza.utils.CommonUtils;
import com.example.photosuit.R;
import com.startapp.sdk.adsbase.StartAppSDK;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseHomeActivity extends BaseActivity {

    /**
     * Permissions that a system dialog can still grant; askablePermission clears and refills this
     * list.
     */
    private final List<String> perm = new ArrayList<>();
    /**
     * Permissions judged permanently denied, which only the app's settings page can grant.
     */
    private final List<String> disabled = new ArrayList<>();
    /**
     * Request code of the system image picker, matched in onActivityResult.
     */
    public final int GALLERY_PHOTO = 11;

    /**
     * Status codes returned by checkPermissionStatus; only their being distinct matters.
     */
    private static int ASK = 18;
    private static int DENY = 19;
    private static int DISABLE = 20;
    private static int PERMITTED = 17;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The ad SDK is initialised with the subclass's ad id before super.onCreate.
        StartAppSDK.initParams(this, getAdId());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Welcome.init(this);

        // Posted so it runs after the view is laid out; when the query yields zero or less, 1024
        // is used, and the value is shared through the static BaseCaptureActivity.size.
        findViewById(R.id.bottomImage).post(new Runnable() {
            @Override
            public void run() {
                final int[] maxSize = new int[1];
                GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
                BaseCaptureActivity.size = maxSize[0] > 0 ? maxSize[0] : 1024;

            }
        });
    }

    @Override
    protected void onDestroy() {
        AppFactory.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        CommonUtils.launchedApp(this);
    }

    public void onPrivacyClick(View v) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://sites.google.com/view/exampleprivacy/home")));
        } catch (Exception ignored) {

        }
    }

    public void onFbClick(View view) {

        Intent i = new Intent(Intent.ACTION_VIEW);
        final String urlFb = "fb://page/100000000000000";
        i.setData(Uri.parse(urlFb));
        // If no installed app resolves the page URI, the intent falls back to a web address so a
        // browser can open it.
        PackageManager manager = getPackageManager();
        List<ResolveInfo> list = manager.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() == 0) {
            i.setData(Uri.parse("https://www.facebook.com/ExamplePage"));
        }
        startActivity(i);
    }

    /**
     * Runtime permissions start above LOLLIPOP_MR1 (API 22); on older devices this is false, so
     * every status check reports PERMITTED.
     */
    public static boolean shouldAskPermission() {
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    private static boolean shouldAskPermission(Activity context, String permission) {
        return (shouldAskPermission() && (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED));
    }

    /**
     * Order matters: a permission already marked disabled yields DISABLE before the rationale is
     * consulted. Otherwise a missing permission with a rationale yields DENY, and without one
     * yields ASK.
     */
    public static int checkPermissionStatus(Activity activity, String permission) {

        if (shouldAskPermission(activity, permission)) {
            if (isDisabledPermission(activity, permission)) {
                return DISABLE;
            } else if (activity.shouldShowRequestPermissionRationale(permission)) {
                return DENY;
            } else {
                return ASK;
            }
        }
        return PERMITTED;
    }

    /**
     * commit writes synchronously, so the flag is stored before the request dialog's result comes
     * back.
     */
    public static void justBeforeNever(Context context, String permission, boolean flag) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("just_before_never_" + permission, flag).commit();
    }

    public static boolean isJustBeforeNever(Context context, String permission) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("just_before_never_" + permission, false);
    }

    /**
     * Stored under "before_disabled" followed directly by the permission name, separate from the
     * just_before_never_ keys.
     */
    public static void disablePermission(Context context, String permission, boolean flag) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("before_disabled" + permission, flag).commit();
    }

    public static boolean isDisabledPermission(Context context, String permission) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("before_disabled" + permission, false);
    }

    private void askablePermission() {
        perm.clear();
        disabled.clear();
        if (!shouldAskPermission()) {
            return;
        }
        // Above API 29 only CAMERA is checked, and the storage permission is left out.
        String[] permissions = new String[]{WRITE_EXTERNAL_STORAGE, CAMERA};
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
            permissions = new String[]{CAMERA};
        for (String permission : permissions) {
            int permissionStatus = checkPermissionStatus(this, permission);
            // ASK and DENY both go to perm, because a dialog can still be shown for either.
            if (permissionStatus == ASK || permissionStatus == DENY) {

                perm.add(permission);

            } else if (permissionStatus == DISABLE) {

                disabled.add(permission);

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] results) {
        super.onRequestPermissionsResult(requestCode, permission, results);
        // i walks results in step with the permission names, since the two arrays are parallel.
        int i = 0;
        for (String perm : permission) {
            boolean before = isJustBeforeNever(getApplicationContext(), perm);
            // A denial with no rationale right after a rationale was shown means the user chose
            // not to be asked again, so the permission is marked disabled and later clicks get the
            // settings dialog.
            if (results[i] != PackageManager.PERMISSION_GRANTED && before && !shouldShowRequestPermissionRationale(perm)) {
                disablePermission(this, perm, true);
            }
            i++;
        }
        // Rechecks from scratch; the action resumes only when nothing is missing, e.g. camera
        // granted but storage denied leaves perm non-empty and nothing starts.
        askablePermission();
        if (perm.isEmpty() && disabled.isEmpty()) {
            // Each code matches the button that asked: 14 folder, 12 camera, 13 picker.
            if (requestCode == 14) {
                Intent intent = getGalleryIntent();
                intent.putExtra("direct", true);
                startActivityForResult(intent, 12);
            } else if (requestCode == 12) {
                Intent camera = getCaptureIntent();
                startActivityForResult(camera, 10);
            } else if (requestCode == 13) {
                try {

                    Intent mediaChooser = new Intent();
                    mediaChooser.setType("image/*");
                    mediaChooser.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(mediaChooser, "Select Picture"), GALLERY_PHOTO);

                } catch (Exception ignored) {

                }
            }
        }
    }

    private boolean check(int code) {

        // From API 33 only the camera button (code 12) is checked; the picker and folder buttons
        // proceed directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && code != 12) {
            return false;
        }
        // askPermission refreshes perm and disabled, which the branches below read.
        final boolean permission = askPermission();
        if (permission) {
            // Disabled permissions take priority: the settings dialog is shown instead of a
            // request, and true stops the caller.
            if (!disabled.isEmpty()) {
                showPermissionAlert();
                return true;
            } else if (!perm.isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    for (String perms : perm) {
                        if (shouldShowRequestPermissionRationale(perms)) {
                            // Flags each permission currently showing a rationale, so the result
                            // handler can recognise a silent denial that follows.
                            justBeforeNever(this, perms, true);
                        }
                    }
                    // The button's code becomes the request code, telling the result handler which
                    // action to resume; returning true makes the caller wait.
                    requestPermissions(perm.toArray(new String[0]), code);
                    return true;
                }
            }
        }
        // False tells the caller that nothing blocks it and it should start its action now.
        return false;
    }

    private boolean askPermission() {
        askablePermission();
        return !perm.isEmpty() || !disabled.isEmpty();
    }


    /**
     * "Allow" opens this app's details page in system settings; "Cancel" only closes the dialog.
     */
    private void showPermissionAlert() {
        new AlertDialog.Builder(this)
                .setTitle("Requires Permission!!")
                .setMessage("This App requires permissions that is only used for save photo,Proceed to allow Permission from Settings.")
                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        } catch (Exception ignored) {

                        }
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create().show();
    }

    public void onCameraClick(View v) {
        // True means a permission request or dialog is pending, and the action is resumed, if at
        // all, by onRequestPermissionsResult.
        if (check(12)) {
            return;
        }
        Intent camera = getCaptureIntent();
        startActivityForResult(camera, 10);
    }

    public void onGalleryClick(View v) {
        if (check(13)) {
            return;
        }

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), GALLERY_PHOTO);

    }

    public void onFolderClick(View v) {
        if (check(14)) {
            return;
        }
        Intent intent = getGalleryIntent();
        intent.putExtra("direct", true);
        startActivityForResult(intent, 12);
    }

    public void onShareAppClick(View v) {
        shareApps();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the picker result (GALLERY_PHOTO) is handled here; other results just trigger ads.
        if (requestCode == GALLERY_PHOTO) {
            // data is read only for results that are not cancelled; a null URI falls through to
            // the failure toast's branch only if the result is not RESULT_OK.
            if (resultCode == RESULT_OK && data.getData() != null) {
                onGallery(data.getData());
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), "Canceled", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Oops!! Failed to pick Image", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Results from camera, folder and capture screens (codes 10, 12, 13) land here and
            // only trigger ads.
            showAds();
        }
    }


    /**
     * The picked image's URI becomes the capture intent's data, started with request code 13.
     */
    private void onGallery(Uri image) {

        if (image == null) {
            return;
        }
        Intent intent = getCaptureIntent();
        intent.setData(image);
        startActivityForResult(intent, 13);
    }

    public abstract String getAdId();

    public abstract Intent getGalleryIntent();

    public abstract Intent getCaptureIntent();

}
