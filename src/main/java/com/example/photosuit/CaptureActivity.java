/*
 * Concrete capture screen; all its behaviour comes from BaseCaptureActivity.
 */
package com.example.photosuit;

import com.dalneza.BaseCaptureActivity;

public class CaptureActivity extends BaseCaptureActivity {
}
