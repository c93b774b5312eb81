/*
 * Help screen with a header row holding a back button, a version label and a title. Below it, a
 * ViewPager shows help images whose resource names are built from a localized string. When there
 * is more than one page, a row of indicator dots marks the current one. Long-pressing the version
 * label flips the stored bShowFpsText preference. Page selection and layout changes recolor the
 * dots through updateIndicator.
 */
package com.aldeza.lyhfpv;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.aldeza.lyhfpv.myview.lxImg;
import com.tools.lgUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import unnamed.ViewFactory;
import unnamed.PrefStore;
import unnamed.LocaleUtil;

public class ActHelp extends ActBasic implements ViewPager.OnPageChangeListener, View.OnClickListener {
    public ViewGroup rootLayout;
    public ViewGroup headerRow;
    public lxImg backBtn;
    public ViewGroup headerDivider = null;
    public TextView titleView;
    public TextView versionView = null;
    public ViewPager pager;
    public TextView tipView = null;
    public List pageViews = null;
    public List indicatorViews = null;
    public final List helpImageIds = new ArrayList();
    /**
     * Set from LocaleUtil.isChinese during onInitViews.
     */
    public boolean helpEnabled = false;

    /**
     * Each page is a view built once in advance. instantiateItem adds it and returns the same view
     * as the key, so isViewFromObject is a plain identity check. destroyItem removes the view at
     * the given position, which lets it be added again later.
     */
    public class HelpPagerAdapter extends PagerAdapter {
        public List pages;

        public HelpPagerAdapter(List pages) {
            this.pages = pages;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) this.pages.get(position));
        }

        @Override
        public int getCount() {
            return this.pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView((View) this.pages.get(position), 0);
            return this.pages.get(position);
        }
    }

    /**
     * Builds the header, pager and tip inside container 0, then makes one inflated page per help
     * image.
     */
    @Override
    public void onInitViews() {
        this.rootLayout = getContainerView(0);
        this.rootLayout.setVisibility(View.VISIBLE);
        this.rootLayout.setBackgroundColor(0xFF3D3A3A);
        this.headerRow = ViewFactory.createLayout(this, this.rootLayout, Color.TRANSPARENT);
        this.headerDivider = ViewFactory.createLayout(this, this.headerRow, 0x40FFFFFF);
        this.backBtn = lxImg.create(this, this.headerRow, R.drawable.return_btn, R.drawable.return_btn_sel, this);
        this.versionView = ViewFactory.createText(this, this.headerRow, "v1.0.1(2)  ", Color.WHITE, 1, null);
        this.titleView = ViewFactory.createText(this, this.headerRow, getString(R.string.help_title), Color.WHITE, 0, null);
        this.pager = ViewFactory.createPager(this, this.rootLayout);
        this.tipView = ViewFactory.createText(this, this.rootLayout, getString(R.string.helpbtn_tip), Color.GREEN, 0, null);
        this.tipView.setSingleLine(false);
        this.tipView.setMaxLines(3);
        this.helpEnabled = LocaleUtil.isChinese(this);
        this.pageViews = new ArrayList();
        this.indicatorViews = new ArrayList();
        // helpImageIds must be filled before the loop below turns each id into a page.
        loadHelpImages(this.helpImageIds);
        Iterator iterator = this.helpImageIds.iterator();
        while (iterator.hasNext()) {
            int imageId = (Integer) iterator.next();
            View page = LayoutInflater.from(this).inflate(R.layout.help_item, null);
            ((ImageView) page.findViewById(R.id.helpImg)).setImageResource(imageId);
            this.pageViews.add(page);
            // The check uses the full list size, so either every page gets a dot or none does. A
            // single help image shows no dots.
            if (this.helpImageIds.size() > 1) {
                View dot = new View(this);
                this.rootLayout.addView(dot);
                this.indicatorViews.add(dot);
            }
        }
        this.pager.setAdapter(new HelpPagerAdapter(this.pageViews));
        this.pager.addOnPageChangeListener(this);
        this.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActHelp.this.finish();
            }
        });
        // Returns true to consume the long press, so no click follows it.
        this.versionView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // PrefStore falls back to false when the key is absent, so the first long press
                // stores true.
                boolean showFps = (Boolean) PrefStore.get(ActHelp.this, "bShowFpsText", false);
                PrefStore.put(ActHelp.this, "bShowFpsText", !showFps);
                new StringBuilder().append("onLongClick: ").append(!showFps);
                return true;
            }
        });
    }

    /**
     * Everything scales from propHeight. For example, with 2340x1080, propHeight is 118 and
     * propMargin is 35 (118*0.3=35.4, truncated). The divider sits at y=118 and the tip at x=35,
     * y=118, 2270 wide. The version label starts at x=1560 with width 780, the pager spans y=236
     * to the bottom (844 px), and the small text size is 29.5 px.
     */
    @Override
    public void onLayoutChanged(float scrWidth, float scrHeight) {
        int propHeight = (int) (0.11f * scrHeight);
        int propMargin = (int) (propHeight * 0.3f);
        this.backBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        lgUtil.setViewFrameWithMargins(propHeight * 0.01f, 0, propHeight * 1.5f, propHeight, this.backBtn);
        lgUtil.setViewFrameWithMargins(0, propHeight, scrWidth, 1, this.headerDivider);
        lgUtil.setViewFrameWithMargins(propMargin, propHeight, scrWidth - propMargin * 2, propHeight, this.tipView);
        lgUtil.setViewFrameWithMargins(0, 0, ViewGroup.LayoutParams.MATCH_PARENT, propHeight, this.titleView);
        float propWidth = scrWidth / 3.0f;
        lgUtil.setViewFrameWithMargins(propWidth * 2.0f, 0, propWidth, propHeight, this.versionView);
        lgUtil.setViewFrameWithMargins(0, propHeight * 2, ViewGroup.LayoutParams.MATCH_PARENT, scrHeight - propHeight * 2, this.pager);
        float propTxtSize = 0.25f * propHeight;
        this.versionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, propTxtSize);
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.4f * propHeight);
        this.tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, propTxtSize);
        if (this.indicatorViews.size() > 0) {
            // center the page indicator dots (8px wide, 10px apart) along the bottom
            float x = (scrWidth - (this.indicatorViews.size() * 8.0f) - ((this.indicatorViews.size() - 1) * 10.0f)) / 2.0f;
            float y = (scrHeight - 8.0f) - 15.0f;
            for (Object indicator : this.indicatorViews) {
                lgUtil.setViewFrameLayout(x, y, 8.0f, 8.0f, (View) indicator);
                x += 18.0f;
            }
            // Highlights the dot of the page the pager is showing.
            updateIndicator(this.pager.getCurrentItem());
        }
    }

    /**
     * Clears the list, then adds up to two ids built from the localized help_imgname string. A
     * name with no mipmap or drawable resolves to 0 and is skipped, so the list can hold zero, one
     * or two ids.
     */
    public final void loadHelpImages(List imgList) {
        if (imgList == null) {
            return;
        }
        imgList.clear();
        boolean isHandFlowVisible = (Boolean) PrefStore.get(this, "eHandFlowVisbKey", true);
        boolean isPrsnFlowVisible = (Boolean) PrefStore.get(this, "ePrsnFlowVisbKey", true);
        String res = getString(R.string.help_imgname);
        String name1 = String.format(Locale.ENGLISH, "help_uav_all_%s", res);
        String name2 = String.format(Locale.ENGLISH, "help_fld_%s", res);
        int resId1 = lgUtil.getMipmapOrDrawableId(this, name1);
        int resId2 = lgUtil.getMipmapOrDrawableId(this, name2);
        if (resId1 != 0) {
            imgList.add(resId1);
        }
        if (resId2 != 0) {
            imgList.add(resId2);
        }
        String.format(Locale.ENGLISH, "onLoadHelpImgs: %d.%s  %d.%s  [h:%d, p:%d]", resId1, name1, resId2, name2, isHandFlowVisible ? 1 : 0, isPrsnFlowVisible ? 1 : 0);
    }

    /**
     * Paints the dot at index red and all others grey. An index outside the list leaves every dot
     * grey.
     */
    public final void updateIndicator(int index) {
        for (int i = 0; i < this.indicatorViews.size(); i++) {
            ((View) this.indicatorViews.get(i)).setBackgroundColor(index == i ? Color.RED : 0xFF999999);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == this.backBtn) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Keeps the highlighted dot in step with the page the pager lands on.
     */
    @Override
    public void onPageSelected(int position) {
        updateIndicator(position);
    }
}
