/*
 * Gives the home base its ad id from string resources and the intents for this app's gallery and
 * capture screens; the navigation itself lives in BaseHomeActivity.
 */
package com.example.photosuit;

import android.content.Intent;

import com.dalneza.BaseHomeActivity;

public class HomeActivity extends BaseHomeActivity {

    @Override
    public String getAdId() {
        return getString(R.string.ad_id);
    }

    @Override
    public Intent getGalleryIntent() {
        return new Intent(this, GalleryActivity.class);
    }

    @Override
    public Intent getCaptureIntent() {
        return new Intent(this, CaptureActivity.class);
    }
}
