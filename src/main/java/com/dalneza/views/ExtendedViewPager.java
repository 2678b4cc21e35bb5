package com.dalneza.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager over TouchImageViews. A drag pages unless the touched view can still scroll that way,
 * which ViewPager asks of it through canScrollHorizontally: a zoomed TouchImageView pans first.
 */
public class ExtendedViewPager extends ViewPager {

    /**
     * Adds no behaviour; the constructor taking attributes lets layouts inflate it.
     */
    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
