/*
 * Concrete photo viewer; all its behaviour comes from BasePhotoViewerActivity.
 */
package com.example.photosuit;

import com.dalneza.BasePhotoViewerActivity;

public class PhotoViewerActivity extends BasePhotoViewerActivity {
}
