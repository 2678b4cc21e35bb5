/*
 * Robolectric checks of the home screen, reached through the manifest's launcher intent. They
 * cover the one-time welcome and texture size, camera permission handling, picking from the
 * gallery, opening My Photos with an ad on return, and the share and link buttons. click() finds
 * buttons by their text, and started() checks the request code of the next activity started for a
 * result. Request codes seen here are: camera permission 12, capture 10, gallery chooser 11,
 * capture of a picked image 13, and My Photos 12.
 */
package com.example.photosuit;

import static android.Manifest.permission.CAMERA;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.dalneza.BaseCaptureActivity;
import com.dalneza.BaseHomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private HomeActivity home;
    private ShadowActivity shadow;
    /**
     * Shadow of the package manager, used to flip shouldShowRequestPermissionRationale within a
     * test.
     */
    private ShadowPackageManager packages;

    /** Starts the app as the launcher does. */
    @Before
    public void launch() throws Exception {
        // Resolves whichever activity the manifest marks as launcher, so the cast to HomeActivity
        // also checks that HomeActivity is that entry.
        Intent start = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.example.photosuit");
        Class<? extends Activity> launcher = Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class);
        home = (HomeActivity) Robolectric.buildActivity(launcher, start).setup().get();
        shadow = shadowOf(home);
        packages = shadowOf(home.getPackageManager());
    }

    static void click(Activity activity, String word) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any text containing the word, ignoring case, and click() takes
        // the first hit, so the word must pick out the wanted view first.
        activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private Intent started(int requestCode) {
        // Consumes the next started-for-result entry and fails unless it carries the expected
        // request code.
        ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
        assertEquals(requestCode, next.requestCode);
        return next.intent;
    }

    @Test
    public void firstLaunchWelcomesAndSetsTextureSize() throws Exception {
        // The welcome from setUp's first launch is the only shown dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Zeroed so that the 1024 asserted below must come from this second launch.
        BaseCaptureActivity.size = 0;
        launch();
        // Idles the main looper before the asserts, so that any work posted during launch has run.
        shadowOf(home.getMainLooper()).idle();
        // Still one dialog: isLaunched is true by now, so Welcome.init returns early on the second
        // launch.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(1024, BaseCaptureActivity.size);
    }

    @Test
    public void cameraAsksPermissionThenOpensCapture() {
        // The click only requests the permission, with code 12; capture starts with code 10 once
        // the granted result comes back.
        click(home, "Camera");
        assertEquals(12, shadow.getLastRequestedPermission().requestCode);
        shadowOf(home.getApplication()).grantPermissions(CAMERA);
        home.onRequestPermissionsResult(12, new String[]{CAMERA}, new int[]{PERMISSION_GRANTED});
        assertEquals(CaptureActivity.class.getName(), started(10).getComponent().getClassName());
    }

    @Test
    public void cameraDeniedForGoodSendsToSettings() {
        // A rationale that is true at the click and false at the denial is the pattern of a denial
        // with don't-ask-again. The next Camera click shows an explanation instead of a new
        // request.
        packages.setShouldShowRequestPermissionRationale(CAMERA, true);
        click(home, "Camera");
        packages.setShouldShowRequestPermissionRationale(CAMERA, false);
        home.onRequestPermissionsResult(12, new String[]{CAMERA}, new int[]{PERMISSION_DENIED});
        shadow.getNextStartedActivity(); // the permission request; no capture follows
        assertNull(shadow.getNextStartedActivity());
        click(home, "Camera");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Requires Permission!!", shadowOf(alert).getTitle());
        // The positive button leads to this app's details page in Settings, addressed by a package
        // URI.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(home.getMainLooper()).idle();
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.example.photosuit", settings.getDataString());
    }

    @Test
    public void permissionStatusHasFourAnswers() {
        // Four states are built up in turn (nothing set, a rationale pending, the stored flag,
        // then a real grant), and each must map to a distinct value.
        int ask = BaseHomeActivity.checkPermissionStatus(home, CAMERA);
        packages.setShouldShowRequestPermissionRationale(CAMERA, true);
        int deny = BaseHomeActivity.checkPermissionStatus(home, CAMERA);
        // The stored flag wins over the rationale, and a grant over both.
        BaseHomeActivity.disablePermission(home, CAMERA, true);
        int disable = BaseHomeActivity.checkPermissionStatus(home, CAMERA);
        shadowOf(home.getApplication()).grantPermissions(CAMERA);
        int permitted = BaseHomeActivity.checkPermissionStatus(home, CAMERA);
        assertEquals(4, new HashSet<>(Arrays.asList(ask, deny, disable, permitted)).size());
    }

    @Test
    public void galleryPicksAnImageForCapture() {
        click(home, "Gallery");
        // One chooser result is replayed three ways. OK with data starts capture with code 13,
        // carrying the picked URI; a cancel shows a toast; OK without data shows a failure toast.
        Intent chooser = started(11);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/1");
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, started(13).getData());
        shadow.receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals("Canceled", ShadowToast.getTextOfLatestToast());
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent());
        assertEquals("Oops!! Failed to pick Image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void folderOpensGalleryAndItsResultShowsAnAd() {
        click(home, "My Photos");
        Intent gallery = started(12);
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The direct extra changes what New does in the gallery; GalleryActivityTest checks both
        // cases.
        assertTrue(gallery.getBooleanExtra("direct", false));
        shadow.receiveResult(gallery, Activity.RESULT_OK, null);
        // One log line under the StartAppAd tag is taken as one ad shown when the gallery returns
        // OK.
        assertEquals(1, ShadowLog.getLogsForTag("StartAppAd").size());
    }

    @Test
    public void shareAppPrivacyAndFacebookStartTheirIntents() {
        click(home, "Share App");
        // The share text is the store link built from the package name; the Privacy and Facebook
        // buttons are checked through the data string of the intent each one starts.
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.example.photosuit"));
        click(home, "Privacy");
        assertEquals("https://sites.google.com/view/exampleprivacy/home", shadow.getNextStartedActivity().getDataString());
        click(home, "Facebook");
        assertEquals("https://www.facebook.com/ExamplePage", shadow.getNextStartedActivity().getDataString());
    }
}
