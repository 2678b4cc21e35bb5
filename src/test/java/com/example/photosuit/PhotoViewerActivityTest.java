/*
 * Robolectric checks of the photo viewer, opened on three photos at index 1. They cover the
 * one-based counter, wrapping next and prev, bars that hide after three seconds and return on a
 * single tap, sharing, back, and double-tap zoom. Pages are ViewSwitchers: the helpers find the
 * page the pager is scrolled to and wait for its image to load before touching it.
 */
package com.example.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dalneza.views.TouchImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerActivityTest {

    private PhotoViewerActivity viewer;
    private ViewGroup pager;

    @Before
    public void setUp() throws Exception {
        Photos.forgetFileProviderRoots();
        ArrayList<String> paths = new ArrayList<>();
        // Photos 0 to 2 are 200, 300 and 400 wide by 200 high, so a page's intrinsic width tells
        // which photo it shows; index 1 picks the 300-wide one.
        for (int i = 0; i < 3; i++) {
            File file = new File(Photos.folder(RuntimeEnvironment.getApplication()), i + ".jpg");
            paths.add(Photos.write(file, 200 + 100 * i, 200).getPath());
        }
        Intent intent = new Intent().putExtra("index", 1).putStringArrayListExtra("images", paths);
        viewer = Robolectric.buildActivity(PhotoViewerActivity.class, intent).setup().get();
        pager = viewer.findViewById(R.id.pager);
    }

    private String counter() {
        return ((TextView) viewer.findViewById(R.id.textCount)).getText().toString();
    }

    private View currentPage() {
        // The current page is the child whose left edge equals the pager's scroll offset; this
        // passes over the neighbouring pages the pager keeps laid out beside it.
        for (int i = 0; ; i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
    }

    private TouchImageView loadedImage() throws Exception {
        ViewSwitcher page = (ViewSwitcher) currentPage();
        // A page shows child 0 once its image is loaded, so the test waits for that switch.
        Photos.await(() -> page.getDisplayedChild() == 0);
        assertEquals(0, page.getDisplayedChild());
        return page.findViewById(R.id.imgZoomView);
    }

    private static void tap(View view, long time) {
        // A down and an up 10 ms apart at (150, 150) make one tap; the shared down time ties both
        // events into one gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 150, 150, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, 150, 150, 0));
    }

    /** A single tap on the current image, confirmed once no second tap follows. */
    private void singleTap() {
        tap(currentPage().findViewById(R.id.imgZoomView), SystemClock.uptimeMillis());
        // Idles past the double-tap timeout, so GestureDetector confirms the tap as single instead
        // of waiting for a second one.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    @Test
    public void opensAtIndexAndShowsThatPhoto() throws Exception {
        // The counter is one-based, so index 1 of 3 reads 2/3.
        assertEquals("2/3", counter());
        assertEquals(300, loadedImage().getDrawable().getIntrinsicWidth());
    }

    @Test
    public void nextAndPrevWrapAround() {
        View next = viewer.findViewById(R.id.imgNext);
        // From 3/3, next wraps to 1/3, and prev from 1/3 wraps back to 3/3.
        next.performClick();
        assertEquals("3/3", counter());
        next.performClick();
        assertEquals("1/3", counter());
        viewer.findViewById(R.id.imgPrev).performClick();
        assertEquals("3/3", counter());
    }

    @Test
    public void barsHideAndASingleTapBringsThemBackForThreeSeconds() {
        View top = viewer.findViewById(R.id.relFullViewTop);
        ViewSwitcher bottom = viewer.findViewById(R.id.linFullViewBottom);
        // After three idle seconds the top bar is gone and the bottom switcher has flipped to its
        // second child.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.GONE, top.getVisibility());
        assertEquals(1, bottom.getDisplayedChild());
        singleTap();
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(0, bottom.getDisplayedChild());
        // The bars hide again three seconds after the tap.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.GONE, top.getVisibility());
    }

    @Test
    public void shareSendsTheCurrentPhotoAndBackCloses() {
        singleTap();
        HomeActivityTest.click(viewer, "Share");
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The stream path ends in 1.jpg, the photo at the opening index.
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/1.jpg"));
        HomeActivityTest.click(viewer, "Back");
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void doubleTapZoomsSoTheImageCanPan() throws Exception {
        TouchImageView image = loadedImage();
        // Fitted at zoom 1, the image overhangs neither side, so a drag on the pager would change
        // page.
        assertFalse(image.canScrollHorizontally(1) || image.canScrollHorizontally(-1));
        long time = SystemClock.uptimeMillis();
        tap(image, time);
        // Two taps 60 ms apart form a double tap, which zooms to MAX_ZOOM about (150, 150); the
        // image then overhangs both sides and can pan either way.
        tap(image, time + 60);
        assertTrue(image.canScrollHorizontally(1) && image.canScrollHorizontally(-1));
    }
}
