/*
 * Gives the gallery base this app's screens: New goes to CaptureActivity, and viewing a photo goes
 * to PhotoViewerActivity.
 */
package com.example.photosuit;

import android.content.Intent;

import com.dalneza.BaseGalleryViewActivity;

public class GalleryActivity extends BaseGalleryViewActivity {

    @Override
    public void startCapture() {
        startActivity(new Intent(this, CaptureActivity.class));
    }

    @Override
    public Intent getViewIntent() {
        return new Intent(this, PhotoViewerActivity.class);
    }
}
