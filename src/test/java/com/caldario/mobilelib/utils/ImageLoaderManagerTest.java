/*
 * Tests the image-loading setup. The loader must already be initialised when a test starts.
 * ImageLoaderManager.displayImage must decode a local JPEG, with disk caching on, at its real
 * size. The cached copy must be stored in an images folder under the app directory, the same
 * folder getCachePath reports.
 */
package com.caldario.mobilelib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.caldario.epaper.TestBackend;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderManagerTest {

    @Test
    public void theAppsLoaderShowsAnImageAndKeepsItInTheImageCacheDir() throws Exception {
        // No test code initialises the loader; it must already be set up before the test runs.
        assertTrue(ImageLoader.getInstance().isInited());
        File photo = new File(AppConfig.getPhotoDir(), "IMG_1.jpg");
        // Width and height differ, so a swapped or rescaled result would not match "40x30".
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // A one-element array lets the listener write a result that the polling lambda can read. A
        // failure is stored as text, so the assertion shows its reason.
        final String[] result = new String[1];
        ImageLoaderManager.getInstance().displayImage("file://" + photo.getPath(), view, null,
                new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheOnDisk(true).build(),
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String uri, View v, Bitmap loaded) {
                        result[0] = loaded.getWidth() + "x" + loaded.getHeight();
                    }

                    @Override
                    public void onLoadingFailed(String uri, View v, FailReason reason) {
                        result[0] = "failed " + reason.getType();
                    }
                });
        TestBackend.waitFor(() -> result[0] != null);
        assertEquals("40x30", result[0]);
        File cached = ImageLoader.getInstance().getDiskCache().get("file://" + photo.getPath());
        assertTrue(cached.exists());
        // getBaseDir()/images (the loader keeps the dir of the first start in this JVM)
        assertTrue(cached.getParent().endsWith(File.separator + AppConfig.appDirName + File.separator + "images"));
        // getCachePath("x") must point into the same folder that holds the cached file.
        assertEquals(cached.getParentFile(), new File(ImageLoaderManager.getInstance().getCachePath("x")).getParentFile());
    }
}
