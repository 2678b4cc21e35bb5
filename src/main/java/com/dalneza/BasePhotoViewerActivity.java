/*
 * Shows a full-screen pager over the image file paths from the "images" extra, starting at
 * "index", with previous and next buttons that wrap around and a position counter. The top and
 * bottom controls hide on their own: mRunnable hides them after a delay, a single tap toggles
 * them, and the visibility listener keeps them in step with the window's low-profile system UI
 * flag. Every path that schedules mRunnable removes pending callbacks first, so at most one hide
 * is queued. Each page inflates its own layout and loads its file with Picasso, switching from the
 * loading child to the image on success.
 */
package com.dalneza;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalneza.utils.CommonUtils;
import com.dalneza.views.ExtendedViewPager;
import com.dalneza.views.TouchImageView;
import com.example.photosuit.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class BasePhotoViewerActivity extends BaseActivity implements GestureDetector.OnDoubleTapListener {

    private List<String> items = new ArrayList<>();
    /**
     * Index of the page on screen; onPageSelected keeps it current and onShare reads it.
     */
    private int cIndex = 0;
    private MyPagerAdapter adapter;
    private ExtendedViewPager pager;
    private ViewSwitcher linBottom;
    private ImageButton imgPrev, imgNext;
    private TextView tvCount;
    private RelativeLayout relTop;

    private View.OnClickListener clicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgNext) {
                int i = pager.getCurrentItem() + 1;
                // Wraps around: with 5 images, next from index 4 gives 0, and previous from 0
                // gives 5 - 1 = 4.
                if (i >= adapter.getCount()) {
                    i = 0;
                }
                pager.setCurrentItem(i, true);
            } else if (v.getId() == R.id.imgPrev) {
                int i = pager.getCurrentItem() - 1;
                if (i < 0) {
                    i = adapter.getCount() - 1;
                }
                pager.setCurrentItem(i, true);
            }
            // Restarts the 2-second hide timer so the controls stay visible while the user
            // navigates.
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, 2000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewer);
        items = getIntent().getStringArrayListExtra("images");
        cIndex = getIntent().getIntExtra("index", 0);
        pager = findViewById(R.id.pager);
        linBottom = findViewById(R.id.linFullViewBottom);
        relTop = findViewById(R.id.relFullViewTop);
        imgNext = findViewById(R.id.imgNext);
        imgPrev = findViewById(R.id.imgPrev);
        tvCount = findViewById(R.id.textCount);
        adapter = new MyPagerAdapter();
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                cIndex = position;
                // The counter is 1-based, e.g. position 2 of 5 shows "3/5".
                tvCount.setText((position + 1) + "/" + adapter.getCount());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tvCount.setText((cIndex + 1) + "/" + adapter.getCount());
        // Called after the adapter is attached, so the pager can move straight to the requested
        // page.
        pager.setCurrentItem(cIndex);
        imgPrev.setOnClickListener(clicked);
        imgNext.setOnClickListener(clicked);
        View decor = getWindow().getDecorView();
        hideNavigationBar();
        // The first auto-hide comes 3 seconds after opening.
        mHandler.postDelayed(mRunnable, 3000);
        decor.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

            @Override
            public void onSystemUiVisibilityChange(int visibility) {

                // Low profile cleared shows the controls and schedules a hide in 2 seconds; low
                // profile set hides them, cancels the timer and reapplies the flag.
                if ((visibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) == 0) {
                    linBottom.setDisplayedChild(0);
                    relTop.setVisibility(View.VISIBLE);
                    mHandler.removeCallbacks(mRunnable);
                    mHandler.postDelayed(mRunnable, 2000);
                } else {
                    mHandler.removeCallbacks(mRunnable);
                    linBottom.setDisplayedChild(1);
                    relTop.setVisibility(View.GONE);
                    hideNavigationBar();

                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Drops any pending hide so it cannot touch views after destruction.
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    public void onBack(View v) {
        finish();
    }

    public void onShare(View v) {
        String path = items.get(cIndex);
        Log.e("path" + cIndex, path);
        CommonUtils.onSharePicture(this, path);
    }

    /**
     * Created while the activity is constructed, so it posts to that thread's looper, where
     * mRunnable can change views.
     */
    Handler mHandler = new Handler();
    Runnable mRunnable = new Runnable() {

        @Override
        public void run() {

            // Only hides; showing is left to taps and the visibility listener.
            if (relTop.getVisibility() == View.VISIBLE) {
                linBottom.setDisplayedChild(1);
                relTop.setVisibility(View.GONE);
            }
        }
    };

    // Puts the system bars into low-profile mode.
    private void hideNavigationBar() {
        try {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LOW_PROFILE
            );
        } catch (Exception ignored) {

        }
    }

    /**
     * Each page's view doubles as its key object, which is why isViewFromObject compares by
     * identity.
     */
    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View v = getLayoutInflater().inflate(R.layout.layout_image, container, false);
            final ViewSwitcher mvSwitcher = v.findViewById(R.id.viewSwicher);
            final TouchImageView img = v.findViewById(R.id.imgZoomView);
            img.setOnDoubleTapListener(BasePhotoViewerActivity.this);
            // Child 1 shows while loading; if Picasso reports an error, the page stays on it.
            mvSwitcher.setDisplayedChild(1);
            Picasso.with(BasePhotoViewerActivity.this).load(new File(items.get(position))).into(img, new Callback() {
                @Override
                public void onSuccess() {
                    mvSwitcher.setDisplayedChild(0);
                }

                @Override
                public void onError() {

                }
            });

            // The view must be added to the container before it is returned as the page's key.
            container.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Parcelable saveState() {
            // Returns null, so no pager state is saved.
            return null;
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        // Toggles the controls: hiding also cancels the timer, and showing schedules a hide in 3
        // seconds; returning true consumes the tap.
        if (relTop.getVisibility() == View.VISIBLE) {
            linBottom.setDisplayedChild(1);
            relTop.setVisibility(View.GONE);
            mHandler.removeCallbacks(mRunnable);
        } else {
            mHandler.removeCallbacks(mRunnable);
            linBottom.setDisplayedChild(0);
            relTop.setVisibility(View.VISIBLE);
            mHandler.postDelayed(mRunnable, 3000);
        }
        return true;
    }
}
