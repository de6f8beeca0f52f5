/*
 * Supplies `AbsGuideActivity` with the intro pages: two full-image pages and a custom last page,
 * plus the container id and the indicator dot bitmaps. `finishGuide` records in preferences that
 * the guide is done, then moves on to `SplashActivity`.
 */
package com.sydaria.omc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.raltedor.utils.jump.JumpUtils;
import com.raltedor.utils.prefs.PreferencesUtils;
import com.sydaria.omc.guide.AbsGuideActivity;
import com.sydaria.omc.guide.GuideCustomPage;
import com.sydaria.omc.guide.GuideItem;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends AbsGuideActivity {

    /**
     * List order is page order; the third item has no drawable and uses `customPage` instead.
     */
    @Override
    public List<GuideItem> getPages() {
        // fixme 不能判断用户多语言的配置而使用不同的drawable
        List<GuideItem> items = new ArrayList<>();
        GuideItem item1 = new GuideItem();
        item1.drawable = getResources().getDrawable(R.drawable.bg_page_01);
        items.add(item1);
        GuideItem item2 = new GuideItem();
        item2.drawable = getResources().getDrawable(R.drawable.bg_page_02);
        items.add(item2);
        GuideItem item3 = new GuideItem();
        item3.customPage = new GuideCustomPage();
        items.add(item3);
        return items;
    }

    @Override
    public int getContainerId() {
        return R.id.guide_container;
    }

    @Override
    public Bitmap getIndicatorNormal() {
        // A new `Bitmap` is decoded from the resource on every call; nothing is cached here.
        return BitmapFactory.decodeResource(getResources(), R.drawable.banner_shape_normal);
    }

    @Override
    public Bitmap getIndicatorSelected() {
        return BitmapFactory.decodeResource(getResources(), R.drawable.banner_shape_selected);
    }

    @Override
    public boolean isIndicatorShown() {
        // 显示导航小圆点
        return true;
    }

    public void finishGuide() {
        // 标记新手指引完成
        PreferencesUtils.put(this, "guideFirst", false);
        JumpUtils.from(this).to(SplashActivity.class).finishSelf(true).go();
    }
}
