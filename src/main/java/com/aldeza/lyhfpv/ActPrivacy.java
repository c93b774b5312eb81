/*
 * Shows the privacy policy and the terms of service from bundled HTML pages in one WebView,
 * switched by two tab buttons, and records the user's answer. onCreate reads the eIsTemsKey extra
 * and calls selectTab, which marks one tab and loads its page; links tapped inside a page are
 * handled outside the web view. Agree and disagree store PrivacyKey as true or false through
 * PrefStore and finish with RESULT_OK or RESULT_CANCELED. Back and the top bar's return button
 * finish cancelled without storing anything.
 */
package com.aldeza.lyhfpv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.aldeza.lyhfpv.myview.lxLineBtn;
import com.aldeza.lyhfpv.myview.lxTopView;
import com.tools.lgUtil;

import unnamed.PrefStore;
import unnamed.ViewFactory;

public class ActPrivacy extends ActBasic implements lxTopView.TopBarListener, View.OnClickListener {
    public ViewGroup container = null;
    public lxTopView topView = null;
    public lxLineBtn policyBtn = null;
    public lxLineBtn termsBtn = null;
    public WebView webView = null;
    public TextView agreeBtn = null;
    public TextView disagreeBtn = null;

    public boolean isTerms = false;

    /**
     * Places every child from the screen size alone: the top bar and tab row sit at the top, the
     * answer buttons sit flush with the bottom, and the web view fills the space between.
     */
    private void performLayout(float offset_x, float offset_y, float width, float height) {
        float pad = height * 0.025f;
        float real_w = width - pad;
        float half_w = real_w / 2;
        // Button height grows by 49 px per 667 px of height, capped at 110: a 667 px screen gives
        // 49, and from about 1497 px up it stays at 110.
        float btn_h = Math.min(49 * height / 667, 110);
        lgUtil.setViewFrameLayout(0, pad / 2, width, btn_h, topView);
        lgUtil.setViewFrameLayout(pad / 2, pad / 2 + btn_h, half_w, btn_h, policyBtn);
        lgUtil.setViewFrameLayout(pad / 2 + half_w, pad / 2 + btn_h, half_w, btn_h, termsBtn);

        float gap = pad * 0.3f;
        // The web view starts below the top bar, the tab row and a gap of 30% of the padding. For
        // height 667: pad 16.675, gap about 5.0, web_y about 111.3, and web_h about 667 - 111.3 -
        // 49 = 506.7.
        float web_y = pad / 2 + btn_h + (gap + btn_h);
        float web_h = height - web_y - btn_h;
        lgUtil.setViewFrameLayout(pad / 2, web_y, real_w, web_h, webView);
        lgUtil.setViewFrameLayout(pad / 2, height - btn_h, half_w, btn_h, disagreeBtn);
        lgUtil.setViewFrameLayout(pad / 2 + half_w, height - btn_h, half_w, btn_h, agreeBtn);

        // Label text is 40% of the button height, in pixels.
        agreeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btn_h * 0.4f);
        disagreeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btn_h * 0.4f);

    }


    @Override
    public void onInitViews() {
        container = getContainerView(0);
        container.setVisibility(View.VISIBLE);
        container.setBackgroundColor(Color.argb(0xFF, 0x33, 0x33, 0x33));
        webView = new WebView(this);
        container.addView(webView);

        agreeBtn = ViewFactory.createButton(this, container, getString(R.string.privacyAgree),
                Color.WHITE, Color.argb(0xFF, 0x99, 0x99, 0x99), 0, this);

        disagreeBtn = ViewFactory.createButton(this, container, getString(R.string.privacyDisagree),
                Color.WHITE, Color.argb(0xFF, 0x99, 0x99, 0x99), 0, this);

        policyBtn = lxLineBtn.create(this, container, getString(R.string.privacyPolicyTxt),
                Color.argb(0xFF, 0x99, 0x99, 0x99), Color.argb(0xFF, 0xff, 0xff, 0xff), this);
        termsBtn = lxLineBtn.create(this, container, getString(R.string.privacyTermsServicesTxt),
                Color.argb(0xFF, 0x99, 0x99, 0x99), Color.argb(0xFF, 0xff, 0xff, 0xff), this);


        policyBtn.setLineColors(Color.argb(0xFF, 0x41, 0x36, 0xF1), Color.argb(0xFF, 0x87, 0x43, 0xFF));
        policyBtn.lineHeightRatio = 0.33f;

        termsBtn.setLineColors(Color.argb(0xFF, 0x41, 0x36, 0xF1), Color.argb(0xFF, 0x87, 0x43, 0xFF));
        termsBtn.lineHeightRatio = 0.33f;

        topView = new lxTopView(this);
        topView.setTitle(getString(R.string.PrivacyText));
        topView.getLeftButton().setBackgroundResource(R.drawable.top_icon_return);
        topView.getLeftButton().setVisibility(View.VISIBLE);
        topView.getRightButton().setVisibility(View.GONE);
        topView.topBarListener = this;
        container.addView(topView);

        // Keep the parent from intercepting scroll gestures meant for the web view.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_MOVE)
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Returning false lets the web view still handle the event itself, so scrolling
                // and link taps keep working; only the parent's interception is switched.
                return false;
            }
        });
    }

    @Override
    public void onLayoutChanged(float width, float height) {
        // The origin is fixed at 0,0.
        performLayout(0, 0, width, height);
    }

    /**
     * Tab 0 shows the policy and any other value shows the terms. Both buttons are set on each
     * call, so exactly one is marked. It needs the views from onInitViews, so it must run after
     * them.
     */
    public final void selectTab(final int tab) {
        policyBtn.setSel(0 == tab);
        termsBtn.setSel(0 != tab);
        String url;
        if (0 != tab) {
            url = "file:///android_asset/Terms_zh.html";
        } else {
            url = "file:///android_asset/Privacy_zh.html";
        }
        new StringBuilder().append("onClick: ").append(policyBtn.isSel()).append("  ").append(termsBtn.isSel())
                .append("   ").append(tab);
        try {
            lgUtil.loadWebPage(webView, url, new WebViewClient() {
                @Override
                public void onPageFinished(WebView web, String url) {
                    super.onPageFinished(web, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView web, String url) {
                    new StringBuilder().append("shouldOverrideUrlLoading: ").append(url);
                    // Returning true keeps the web view from loading the link itself. Mailto links
                    // go to a chooser for ACTION_SENDTO, and any other URL goes to
                    // lgUtil.openWebUrl.
                    if (!TextUtils.isEmpty(url) && url.startsWith("mailto:")) {
                        // Let the user pick a mail app for mailto links.
                        try {
                            Intent intent = new Intent(Intent.ACTION_SENDTO);
                            intent.setData(Uri.parse(url));
                            startActivity(Intent.createChooser(intent, "E-Mail"));
                            return true;
                        } catch (Exception e) {
                        }
                    } else {
                        try {
                            lgUtil.openWebUrl(ActPrivacy.this, url);
                            return true;
                        } catch (Exception e) {
                        }
                    }
                    // Reached only when opening the link threw, which leaves the choice to the
                    // default WebViewClient.
                    return super.shouldOverrideUrlLoading(web, url);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Does nothing unless both the view and container are set. The view is removed from its parent
     * before destroy, as WebView requires, and its cache, history, form data and SSL choices are
     * cleared first.
     */
    public final void destroyWebView(WebView webView) {
        if (null != webView && null != container) {
            container.removeView(webView);
            webView.removeAllViews();
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearFormData();
            webView.clearSslPreferences();
            webView.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the web view's history before it cancels the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            this.setResult(Activity.RESULT_CANCELED);
            this.finish();
        }
    }

    @Override
    public void onClick(View view) {
        // Matches the clicked view by identity. Both answers store PrivacyKey before finishing;
        // ActStart writes the same key when the user agrees.
        if (view == agreeBtn) {
            PrefStore.put(this, "PrivacyKey", Boolean.TRUE);
            this.setResult(Activity.RESULT_OK);
            this.finish();
        } else if (view == disagreeBtn) {
            PrefStore.put(this, "PrivacyKey", Boolean.FALSE);
            this.setResult(Activity.RESULT_CANCELED);
            this.finish();
        } else if (view == policyBtn) {
            selectTab(0);
        } else if (view == termsBtn) {
            selectTab(1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // ActStart's openPrivacyActivity sets this extra. True opens the terms tab; false or
        // missing opens the policy tab.
        isTerms = intent.getBooleanExtra("eIsTemsKey", false);
        selectTab(isTerms ? 1 : 0);
    }


    @Override
    public void onDestroy() {
        lgUtil.cancelToast();
        destroyWebView(webView);
        super.onDestroy();
    }

    @Override
    public void onTopViewAction(lxTopView view, lxTopView.TopBarSide side) {
        // Only the left return button acts. It cancels like disagreeing but stores no answer.
        switch (side) {
            case Left:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }
    }


}
