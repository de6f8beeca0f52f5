/*
 * Shows a list of models as swipeable pages. setData copies the models into datas, the inner
 * PagerAdapter builds one CENTER_CROP ImageView per page and hands it to the XBannerAdapter to
 * fill, and clicks report the page position. Auto play posts a self-repeating runnable on the
 * main-thread handler; detaching from the window removes it, and reattaching restarts it while
 * autoPlaying is still set. Setting the XBannerAdapter after the data rebuilds the pages so they
 * get filled.
 */
package com.sydaria.omc.customview.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged image banner. Each page is an ImageView filled by the XBannerAdapter; auto play moves to
 * the next page every 3 s while started.
 */
public class XBanner<T> extends FrameLayout {

    public interface OnItemClickListener {
        void onItemClick(XBanner banner, int position);
    }

    public interface XBannerAdapter<T> {
        void loadBanner(XBanner banner, View view, int position, T model);
    }

    private static final long INTERVAL = 3000;

    private final ViewPager pager;
    private final List<T> datas = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private XBannerAdapter<T> mAdapter;
    private OnItemClickListener itemClickListener;
    /**
     * Keeps the request to play across detach and attach; only startAutoPlay sets it and only
     * stopAutoPlay clears it.
     */
    private boolean autoPlaying;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            // With one page or none the pager never moves, but the runnable keeps reposting itself
            // until it is removed.
            if (datas.size() > 1) {
                // Wraps to the first page after the last: with 4 pages, index 3 goes to (3 + 1) %
                // 4 = 0.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % datas.size(), true);
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

    public XBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setAdapter(new BannerPagerAdapter());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setmAdapter(XBannerAdapter<T> adapter) {
        mAdapter = adapter;
        pager.getAdapter().notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Returns the internal list itself; changing it does not notify the pager.
     */
    public List<T> getDatas() {
        return datas;
    }

    public void setData(List<T> data) {
        // The given list's items are copied in, so later changes to that list do not reach the
        // banner.
        datas.clear();
        if (data != null) {
            datas.addAll(data);
        }
        pager.getAdapter().notifyDataSetChanged();
        pager.setCurrentItem(0, false);
    }

    public void startAutoPlay() {
        // Removing any pending post first keeps repeated calls from stacking several timers.
        stopAutoPlay();
        autoPlaying = true;
        handler.postDelayed(nextPage, INTERVAL);
    }

    public void stopAutoPlay() {
        autoPlaying = false;
        handler.removeCallbacks(nextPage);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops posting while the view is off screen but leaves autoPlaying set, so
        // onAttachedToWindow resumes play.
        handler.removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoPlaying) {
            startAutoPlay();
        }
    }

    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all pages, which
            // is how new data or a new XBannerAdapter reaches pages already on screen.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView view = new ImageView(container.getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // position was captured when the page was built; because pages are rebuilt
                        // on every change, it stays in step with datas.
                        itemClickListener.onItemClick(XBanner.this, position);
                    }
                }
            });
            if (mAdapter != null) {
                mAdapter.loadBanner(XBanner.this, view, position, datas.get(position));
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
