/*
 * Runs the first-launch guide. A subclass supplies the pages, the container id, optional indicator
 * bitmaps and finishGuide; this class builds a ViewPager and a row of indicator dots from them.
 * Each page is either a CENTER_CROP picture or a GuideCustomPage view, created when the pager
 * needs it. The row holds one ImageView per page, and a page-change listener switches between two
 * shared drawables so only the current page's dot looks selected.
 */
package com.sydaria.omc.guide;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raltedor.utils.prefs.PreferencesUtils;
import com.sydaria.omc.R;

import java.util.List;

/**
 * First-launch guide: the pages of getPages in a ViewPager inside getContainerId, with a row of
 * indicator dots. When "guideFirst" is already false the guide is finished at once.
 */
public abstract class AbsGuideActivity extends AppCompatActivity {

    private LinearLayout indicator;
    private Drawable dotNormal;
    private Drawable dotSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing flag counts as true, so the guide shows on first launch; returning right after
        // finishGuide skips building any views.
        if (!PreferencesUtils.getBoolean(this, "guideFirst", true)) {
            finishGuide();
            return;
        }
        setContentView(R.layout.guide_activity);
        // Read once and used by both the adapter and the dot loop, so the list must not change
        // size afterwards.
        final List<GuideItem> pages = getPages();
        ViewPager pager = new ViewPager(this);
        ViewGroup container = findViewById(getContainerId());
        // getContainerId must name a ViewGroup inside guide_activity; otherwise findViewById
        // returns null and this line throws.
        container.addView(pager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup parent, int position) {
                View page = createPage(pages.get(position), parent);
                // The page is added to the pager here, so the views createPage returns must not
                // already have a parent.
                parent.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup parent, int position, Object object) {
                parent.removeView((View) object);
            }
        });
        indicator = findViewById(R.id.guide_indicator);
        // With the indicator hidden, no dots or listener are set up and selectDot never runs, so
        // the dot drawables stay null.
        if (!isIndicatorShown()) {
            indicator.setVisibility(View.GONE);
            return;
        }
        // Without bitmaps the dots are white circles: half transparent for the other pages and
        // opaque for the current one.
        dotNormal = dot(getIndicatorNormal(), 0x80FFFFFF);
        dotSelected = dot(getIndicatorSelected(), 0xFFFFFFFF);
        // 4 dp on each side; at density 3 that is 12 px, or 24 px between neighbouring dots.
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < pages.size(); i++) {
            ImageView dotView = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            indicator.addView(dotView, params);
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
        // The pager starts on page 0 without calling onPageSelected, so the first dot is marked
        // here.
        selectDot(0);
    }

    private View createPage(GuideItem item, ViewGroup parent) {
        if (item.customPage != null) {
            return item.customPage.createView(this, parent);
        }
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageDrawable(item.drawable);
        return image;
    }

    /** The given bitmap, or a plain round dot when there is none. */
    private Drawable dot(Bitmap bitmap, int color) {
        if (bitmap != null) {
            return new BitmapDrawable(getResources(), bitmap);
        }
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(color);
        // 8 dp square, for example 16 px at density 2; an oval in a square is a circle.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        shape.setSize(size, size);
        return shape;
    }

    /**
     * All dots share the same two Drawable objects; only the dot at position gets the selected
     * one.
     */
    private void selectDot(int position) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            ((ImageView) indicator.getChildAt(i)).setImageDrawable(i == position ? dotSelected : dotNormal);
        }
    }

    public abstract List<GuideItem> getPages();

    public abstract int getContainerId();

    public abstract Bitmap getIndicatorNormal();

    public abstract Bitmap getIndicatorSelected();

    public abstract boolean isIndicatorShown();

    /** Marks the guide done and leaves it. */
    public abstract void finishGuide();
}
