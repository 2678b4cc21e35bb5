package com.example.photosuit;

import android.content.Context;

import androidx.core.content.FileProvider;

import com.dalneza.utils.CommonUtils;

import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Test photos: JPEGs written by the JVM, and the app's photos folder. */
final class Photos {

    static File folder(Context context) {
        return new File(CommonUtils.getExternalStorageDirectory(context), context.getString(R.string.folder_name));
    }

    static void write(OutputStream out, int width, int height) throws IOException {
        // An RGB type without alpha, which the JPEG writer accepts; new pixels are zero, so the
        // image is black.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        out.close();
    }

    /**
     * The parent must be non-null, so a bare file name throws NullPointerException here.
     */
    static File write(File file, int width, int height) throws IOException {
        file.getParentFile().mkdirs();
        write(new FileOutputStream(file), width, height);
        return file;
    }

    /** FileProvider keeps the roots it found in the first test; each test has new folders. */
    static void forgetFileProviderRoots() throws ReflectiveOperationException {
        // The private static field is looked up by name, so NoSuchFieldException follows if the
        // library lacks it.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Runs the main looper, with real waits for worker threads, until done or 5 s have passed. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // 250 rounds of 20 ms make the 5 s limit; a timeout returns quietly, so callers check done
        // themselves.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            // Sleeping first lets workers post results, which this idling then runs.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }
}
