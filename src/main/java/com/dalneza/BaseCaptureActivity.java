package com.dalneza;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dalneza.utils.CommonUtils;
import com.example.photosuit.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo with the camera, or reads the image given as data, fits it to the texture size and
 * saves it into the photos folder.
 */
public abstract class BaseCaptureActivity extends BaseActivity {

    /**
     * Largest side a photo may have: the GL max texture size, set by the home screen.
     */
    public static int size;

    /**
     * Request code for the camera; onActivityResult ignores results carrying any other code.
     */
    private static final int CAMERA = 20;

    private ImageView image;
    private Bitmap bitmap;
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        image = findViewById(R.id.imgCapture);
        // The camera writes its photo into a file of the app's own, handed over as a content URI.
        cameraFile = new File(getExternalFilesDir(null), "camera.jpg");
        // Given data is an image to show; the camera is then never started.
        if (getIntent().getData() != null) {
            show(getIntent().getData());
        } else if (savedInstanceState == null) {
            // Once only: a screen recreated while the camera is open gets its result.
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            camera.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this, getPackageName() + ".provider", cameraFile));
            startActivityForResult(camera, CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA) {
            if (resultCode == RESULT_OK) {
                // The photo is read back from the file the camera wrote, not from the result
                // intent, which may be null.
                show(Uri.fromFile(cameraFile));
            } else {
                close("Canceled");
            }
        }
    }

    private void show(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Bitmap decoded = BitmapFactory.decodeStream(in);
            if (decoded == null) {
                throw new IOException("Not an image: " + uri);
            }
            // Scaled down, keeping its proportions, so that neither side exceeds size.
            float scale = Math.min(1f, (float) size / Math.max(decoded.getWidth(), decoded.getHeight()));
            // With size 1024 a 3000×2000 photo gets scale 1024/3000 ≈ 0.341 and becomes 1024×683.
            // One already within size is kept as decoded.
            bitmap = scale < 1f ? Bitmap.createScaledBitmap(decoded, Math.round(decoded.getWidth() * scale),
                    Math.round(decoded.getHeight() * scale), true) : decoded;
            image.setImageBitmap(bitmap);
        } catch (Exception e) {
            close("Oops!! Failed to load Image");
        }
    }

    /**
     * Save button handler: writes the fitted bitmap as JPEG at quality 90, then reports RESULT_OK
     * and closes. On a write error the screen stays open.
     */
    public void onSave(View view) {
        File folder = new File(CommonUtils.getExternalStorageDirectory(this), getString(R.string.folder_name));
        // Result ignored: a folder that could not be made shows up as an IOException from
        // createTempFile.
        folder.mkdirs();
        try {
            // A fresh IMG_ name for each save, so earlier photos are never overwritten.
            File file = File.createTempFile("IMG_", ".jpg", folder);
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK);
            finish();
        } catch (IOException e) {
            Toast.makeText(this, "Oops!! Failed to save Image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The toast goes on the application context, since this screen finishes right after.
     */
    private void close(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        finish();
    }
}
