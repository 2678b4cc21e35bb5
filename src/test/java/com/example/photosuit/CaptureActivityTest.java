/*
 * Robolectric checks of the capture screen along three paths: an image given as intent data, a
 * photo the camera writes to the URI it was handed, and a cancelled camera. Each path that loads
 * an image must fit it under BaseCaptureActivity.size and show it. On the save button it must then
 * write one JPEG to the photos folder, set RESULT_OK and finish.
 */
package com.example.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.dalneza.BaseCaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    @Before
    public void setUp() throws Exception {
        Photos.forgetFileProviderRoots();
        // size is static and another test class changes it, so it is set before every test; 1024
        // is the cap that assertFitted expects.
        BaseCaptureActivity.size = 1024;
    }

    /**
     * A 3000 by 2000 image fitted to 1024 has scale 1024 / 3000, so the width becomes exactly 1024
     * and the height 2000 × 0.3413 = 682.7, rounded to 683.
     */
    private static void assertFitted(Bitmap bitmap) {
        assertEquals(1024, bitmap.getWidth());
        assertEquals(683, bitmap.getHeight());
    }

    private void assertShownAndSaved(CaptureActivity activity) {
        assertFitted(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imgCapture)).getDrawable()).getBitmap());
        activity.findViewById(R.id.btnSave).performClick();
        // Exactly one file in the folder shows the save made one temp file; its decoded sides
        // confirm that the fitted bitmap was saved, not the original.
        File[] saved = Photos.folder(activity).listFiles();
        assertEquals(1, saved.length);
        assertFitted(BitmapFactory.decodeFile(saved[0].getPath()));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickedImageIsFittedShownAndSaved() throws Exception {
        File picked = Photos.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.jpg"), 3000, 2000);
        // With data on the intent the screen skips the camera and loads that URI directly.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class).setData(Uri.fromFile(picked));
        assertShownAndSaved(Robolectric.buildActivity(CaptureActivity.class, intent).setup().get());
    }

    @Test
    public void cameraPhotoIsFittedShownAndSaved() throws Exception {
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // Without data, creating the screen has already launched the camera for a result.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Plays the camera's part by writing a 3000 by 2000 picture through the EXTRA_OUTPUT
        // content URI; that lands in the file the screen reads back on RESULT_OK.
        Photos.write(activity.getContentResolver().openOutputStream(output), 3000, 2000);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertShownAndSaved(activity);
    }

    @Test
    public void cancelledCameraSavesNothingAndCloses() {
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertEquals("Canceled", ShadowToast.getTextOfLatestToast());
        // The folder is only created on save, so its absence shows nothing was written.
        assertFalse(Photos.folder(activity).exists());
    }
}
