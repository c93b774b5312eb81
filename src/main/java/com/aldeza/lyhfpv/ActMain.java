/*
 * Runs the app's start screen: it builds buttons over two container panels, lays them out from the
 * view size, and routes each click to the control, settings, help, privacy, mail or Wi-Fi settings
 * screens. When the privacy link is visible, a privacy-agreement prompt gates the start and status
 * buttons. That prompt is backed by the stored "PrivacyKey" preference. A background StatusThread
 * acts once per second: it shows the Wi-Fi SSID in the status button and re-checks the
 * write-settings state, toggling the help icon when that state changes; onPause and onResume pause
 * and resume it. onCreate sets up the SDK and device manager and, when fwUpdateEnabled is set, a
 * thread that replaces a bundled file in the files directory; onDestroy stops both threads before
 * tearing the SDK down.
 */
package com.aldeza.lyhfpv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.sdk.UAVSDK;
import com.aldeza.lyhfpv.myview.lxImg;
import com.aldeza.lyhfpv.myview.lxPromitView;
import com.tools.lgUtil;

import java.io.File;
import java.util.Locale;

import unnamed.ViewFactory;
import unnamed.DeviceManager;
import unnamed.PrefStore;
import unnamed.ActivityHelper;
import unnamed.StatsTracker;
import unnamed.LogUtil;
import unnamed.FileUtil;

/**
 * Main screen that handles privacy confirmation and opens the control screen.
 */
public class ActMain
        extends ActBasic
        implements View.OnClickListener {

    // Toggles the privacy-confirmation flow at startup.
    public static boolean privacyRequired;
    /**
     * When true, onCreate starts the thread that refreshes the bundled firmware file in the files
     * directory.
     */
    public static boolean fwUpdateEnabled;
    /**
     * Shared singleton whose state and frame listeners are cleared in both onPause and onResume.
     */
    public final DeviceManager deviceManager = DeviceManager.getInstance();
    /**
     * Loop flag for the firmware-copy thread; that thread sets it true when it starts and
     * onDestroy sets it false.
     */
    public boolean running = true;
    /**
     * Holds the firmware-copy thread only when fwUpdateEnabled was set in onCreate, which is why
     * onDestroy checks it for null before interrupting.
     */
    public Thread monitorThread = null;
    /**
     * startPanel and mainPanel come from getContainerView in onInitViews; every other view is
     * placed in mainPanel except statusView, which sits inside hintPanel.
     */
    public ViewGroup startPanel = null;
    public ViewGroup mainPanel = null;
    public TextView emailView = null;
    public TextView privacyView = null;
    public TextView settingsView = null;
    public TextView startView = null;
    public TextView helpView = null;
    public TextView logView = null;
    public TextView hintView = null;
    public lxImg helpIcon = null;
    /**
     * Set by onLayoutChanged: iconSize is 0.8 of the layout unit and panelWidth is five times
     * iconSize.
     */
    public float panelWidth = 0;
    public float iconSize = 0;
    public FrameLayout hintPanel = null;
    public TextView statusView = null;
    public float spacing = 0;
    /**
     * viewWidth, viewHeight and unitSize2 stay 0 until the first onLayoutChanged; onAfterResume
     * tests all three before laying out the privacy link again.
     */
    public float viewWidth = 0f;
    public float viewHeight = 0f;
    public float unitSize2 = 0f;
    /**
     * Help popup built by showHelpPopup; refreshHelpIcon dismisses it once the write-settings
     * state no longer reads 0.
     */
    public PopupWindow confirmPopup = null;
    /**
     * At most one status thread is referenced here, because startStatusThread stops any previous
     * one before creating a new one.
     */
    public StatusThread statusThread = null;

    /**
     * Returns true without reading storage when privacyRequired is false. Otherwise it reads
     * "PrivacyKey" with default false and treats anything that is not a Boolean true, including a
     * stored value of another type, as not agreed.
     */
    public static boolean isPrivacyAgreed(Context ctx) {
        if (privacyRequired) {
            Object stored = PrefStore.get(ctx, "PrivacyKey", false);
            return (stored instanceof Boolean) && (boolean) stored;
        }
        return true;
    }

    /**
     * stopStatusThread runs first and leaves the field null, so the null check always passes and a
     * fresh thread replaces the old one.
     */
    private void startStatusThread() {
        stopStatusThread();
        if (statusThread == null) {
            statusThread = new StatusThread();
            statusThread.start();
        }
    }

    /**
     * Sets the thread's own running flag and interrupts it, so a thread blocked in its 10 ms sleep
     * leaves the loop through the catch; the reference is dropped at once without waiting for the
     * thread to end.
     */
    private void stopStatusThread() {
        if (statusThread != null) {
            statusThread.running = false;
            statusThread.interrupt();
            statusThread = null;
        }
    }

    /**
     * Wakes every 10 ms but acts at most once per second (more than 1000 ms since the last tick).
     * lastTickTime starts at 0, so the first unpaused pass acts at once. lastWriteSettingsState
     * starts at -1, so the first reading always counts as a change.
     */
    public class StatusThread extends Thread {

        /**
         * running ends the loop, while paused only skips the work and keeps the thread alive; both
         * are volatile because the UI thread writes them.
         */
        public volatile boolean running = true;
        public volatile boolean paused = false;
        /**
         * These two are read and written only by this thread.
         */
        public long lastTickTime = 0;
        public int lastWriteSettingsState = -1;

        @Override
        public void run() {
            while (running) {
                try {
                    // An interrupt during the sleep breaks out of the loop, which is how
                    // stopStatusThread ends the thread promptly.
                    Thread.sleep(10);
                } catch (Exception e) {
                    break;
                }
                long cur = System.currentTimeMillis();
                // While paused the tick time is not updated, so after resuming the next tick runs
                // as soon as more than 1000 ms have passed since the last one, which after a long
                // pause is the first pass.
                if (paused) {
                    continue;
                }
                // With lastTickTime at 5000, passes at 5010 through 6000 do nothing and the pass
                // at 6010 acts and sets lastTickTime to 6010.
                if (cur - lastTickTime > 1000) {
                    lastTickTime = cur;
                    // TextView changes must happen on the UI thread, so the SSID update is posted
                    // there and the SSID is read inside the posted runnable.
                    runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    statusView.setText(lgUtil.getWifiSsid(ActMain.this));
                                }
                            }
                    );
                    // The write-settings check runs on this thread and only a change triggers
                    // work: a state of 1 asks lgUtil for the Wi-Fi network type, and every change
                    // re-runs refreshHelpIcon on the UI thread to show or hide the help icon.
                    int writeSettingsState = lgUtil.canWriteSettings(ActMain.this);
                    if (lastWriteSettingsState != writeSettingsState) {
                        lastWriteSettingsState = writeSettingsState;
                        if (writeSettingsState == 1) {
                            lgUtil.requestNetworkType(ActMain.this, lgUtil.NetworkType.WiFi);
                        }
                        runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshHelpIcon();
                                    }
                                }
                        );
                    }
                }
            }
        }
    }

    @Override
    public void onInitViews() {
        // Container 0 becomes the start panel and container 1 the main panel; when container 1 is
        // missing the method returns before any button is created.
        startPanel = getContainerView(0);
        mainPanel = getContainerView(1);
        if (mainPanel == null) {
            return;
        }
        // The start panel is emptied and keeps only the start image as its background.
        startPanel.setVisibility(View.VISIBLE);
        startPanel.setBackgroundResource(R.drawable.startimg);
        mainPanel.setVisibility(View.VISIBLE);
        startPanel.removeAllViews();
        // hintPanel is created first so statusView can be its child; this activity is the click
        // listener of every button except hintView, which gets null.
        hintPanel = ViewFactory.createFrameLayout(this, mainPanel, 0);
        statusView =
                ViewFactory.createButton(
                        this, hintPanel, null, Color.WHITE, 0xFFFF6B6B, 0, this);
        emailView = ViewFactory.createButton(
                this, mainPanel, "contact@mail.example", Color.WHITE, 0xFFFF6B6B, -1, this);
        settingsView = ViewFactory.createButton(
                this, mainPanel, getString(R.string.act_setting_title), Color.WHITE, 0xFFFF6B6B, 0, this);
        startView = ViewFactory.createButton(
                this, mainPanel, getString(R.string.start_btn), Color.WHITE, 0xFFFF6B6B, 0, this);
        helpView = ViewFactory.createButton(
                this, mainPanel, getString(R.string.act_help_btn), Color.WHITE, 0xFFFF6B6B, 0, this);
        logView = ViewFactory.createButton(
                this, mainPanel, "LOG", Color.WHITE, 0xFFFF6B6B, 0, this);
        // logView is created but hidden, and onClick has no action for it.
        logView.setVisibility(View.GONE);
        privacyView = ViewFactory.createButton(
                this, mainPanel, getString(R.string.act_setting_Privacy), Color.WHITE, 0xFFFF6B6B, 0, this);
        // The privacy link is underlined and shown only when privacyRequired is set; that
        // visibility later decides whether ensurePrivacyAgreed prompts at all.
        privacyView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyView.getPaint().setAntiAlias(true);
        privacyView.setVisibility(privacyRequired ? View.VISIBLE : View.GONE);
        helpIcon = lxImg.create(this, mainPanel,
                R.drawable.mainhelp_bg_nor, R.drawable.mainhelp_bg_sel, this);
        hintView = ViewFactory.createButton(this, mainPanel, " ", 0x80FFFFFF, 0x80FFFFFF, 0, null);
        // These calls come last because refreshHelpIcon needs helpIcon and ensurePrivacyAgreed
        // reads privacyView's visibility; passing false means agreeing at startup does not open
        // the control screen.
        refreshHelpIcon();
        ensurePrivacyAgreed(false);
    }

    @Override
    public void onLayoutChanged(float w, float h) {
        // Everything is sized from one unit: 12.96% of the height, capped at 130 px. For h = 1000
        // the unit is 129.6, button width lw 479.52 and spacing sp 38.88; for h = 720 the unit is
        // 93.312.
        float unit = Math.min(0.1296f * h, 130);
        float lw = 3.7f * unit;
        float sp = 0.3f * unit;
        viewWidth = w;
        viewHeight = h;
        unitSize2 = unit;
        spacing = sp;
        lgUtil.setViewFrameLayout(0, 0, w, h, startPanel);
        lgUtil.setViewFrameLayout(0, 0, w, h, mainPanel);
        // The three main buttons end one sp before the right edge and stack upward from startView:
        // with h = 1000, the tops are 740.8 for startView, 572.32 for settingsView and 403.84 for
        // helpView, each step being unit + sp = 168.48.
        float buttonX = w - (lw + sp);
        float buttonY = h - 2 * unit;
        lgUtil.setViewFrameLayout(buttonX, buttonY, lw, unit, startView);
        lgUtil.setViewFrameLayout(buttonX, buttonY - (unit + sp), lw, unit, settingsView);
        lgUtil.setViewFrameLayout(buttonX, buttonY - 2 * (unit + sp), lw, unit, helpView);
        // logView is half a button wide and sits near the top right corner.
        lgUtil.setViewFrameLayout(w - lw * 0.5f - 2 * sp, 2 * sp, lw * 0.5f, unit, logView);
        // Text sizes are set before measuring, because the measured text width decides the widths
        // of the privacy and email buttons.
        boolean isVisPrivacyTips = privacyView.getVisibility() == View.VISIBLE;
        privacyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp);
        emailView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp);
        float tw = lgUtil.measureTextWidth(privacyView);
        // The privacy link fills the bottom row; the email button moves up to h - 2 * unit when
        // the link is visible and otherwise sits at h - unit - sp.
        lgUtil.setViewFrameLayout(0, h - unit, tw + unit, unit, privacyView);
        lgUtil.setViewFrameLayout(
                0.5f * unit,
                isVisPrivacyTips ? h - 2 * unit : h - unit - sp,
                lgUtil.measureTextWidth(emailView) + unit,
                unit,
                emailView);
        settingsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.35f * unit);
        startView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.35f * unit);
        helpView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.35f * unit);
        logView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.35f * unit);
        lgUtil.setRoundedBackground(0x80000000, 2, 0x50FFFFFF, 0.5f * unit, settingsView);
        lgUtil.setRoundedBackground(0x80000000, 2, 0x50FFFFFF, 0.5f * unit, startView);
        lgUtil.setRoundedBackground(0x80000000, 2, 0x50FFFFFF, 0.5f * unit, helpView);
        lgUtil.setRoundedBackground(0x80000000, 2, 0x50FFFFFF, 0.5f * unit, logView);
        // tw is reused for the hint panel: with a unit of 129.6, iconSize is 103.68, panelWidth
        // 518.4 and the inset df 5.184, so statusView is about 508.03 by 93.31 inside the panel.
        tw = 0.8f * unit;
        iconSize = tw;
        panelWidth = 5 * tw;
        float df = 0.05f * tw;
        lgUtil.setViewFrameLayout(sp, 1.5f * sp, panelWidth, 0 + tw, hintPanel);
        lgUtil.setViewFrameLayout(
                df, df, panelWidth - df * 2, tw - df * 2, statusView);
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize / 2.5f);
        // A corner radius of half the statusView width gives it fully rounded ends.
        lgUtil.setRoundedBackground(
                Color.TRANSPARENT,
                2,
                0x50FFFFFF,
                (panelWidth - df * 2) / 2,
                statusView);
        lgUtil.setRoundedBackground(0x80000000, 2, 0x50FFFFFF, iconSize / 2, hintPanel);
        // df is reused as horizontal padding of 0.1 * tw, which is 10.368 px for a unit of 129.6.
        df = 0.1f * tw;
        statusView.setPadding((int) df, 0, (int) df, 0);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.7f * sp);
        // hintView is a strip one sp high running from 0.5 sp to 1.5 sp, directly above the hint
        // panel, which starts at 1.5 sp.
        lgUtil.setViewFrameLayout(sp, 0.5f * sp, panelWidth, sp, hintView);
        // helpIcon is an iconSize square at the panel's top, leaving one sp of gap after the
        // panel, which spans sp to sp + panelWidth.
        lgUtil.setViewFrameLayout(panelWidth + sp + sp, 1.5f * sp, iconSize, iconSize, helpIcon);
    }

    @Override
    public void onAfterResume() {
        // Texts are reloaded from resources on every resume, so they follow the current resources
        // after returning from another screen.
        startView.setText(getString(R.string.start_btn));
        helpView.setText(getString(R.string.act_help_btn));
        settingsView.setText(getString(R.string.act_setting_title));
        privacyView.setText(getString(R.string.act_setting_Privacy));
        // New privacy text can change its width, so the link is measured and placed again, but
        // only once onLayoutChanged has stored positive sizes.
        if (viewWidth > 0.0f && (viewHeight > 0.0f && unitSize2 > 0.0f)) {
            float tw = lgUtil.measureTextWidth(privacyView);
            lgUtil.setViewFrameLayout(0, viewHeight - unitSize2, tw + unitSize2, unitSize2, privacyView);
        }
    }

    /**
     * Returns true when no prompt is needed, that is when the link is hidden or "PrivacyKey"
     * already holds true. Otherwise it shows the prompt and returns false at once; the answer
     * comes later in onConfirm, which stores true on Ok and, when launchAfter is set, opens the
     * control screen itself. Any other result only dismisses the prompt.
     */
    public final boolean ensurePrivacyAgreed(final boolean launchAfter) {
        if (privacyView.getVisibility() != View.VISIBLE) {
            return true;
        }
        Object stored = PrefStore.get(this, "PrivacyKey", false);
        boolean privacyAgreed = (stored instanceof Boolean) && (boolean) stored;
        new StringBuilder().append("onCheckPrivacyAgree: ").append(privacyAgreed);
        if (privacyAgreed) {
            return true;
        }
        getPromitView().show(
                getString(R.string.promitview_title),
                null,
                getString(R.string.privacyDisagree),
                getString(R.string.privacyAgree),
                0,
                new lxPromitView.ConfirmListener() {
                    @Override
                    public void onShow(final lxPromitView v, TextView content) {
                        // The prompt body becomes the policy and terms text with clickable spans
                        // from setPrivacyTipView.
                        content.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                        setPrivacyTipView(content);
                    }

                    @Override
                    public void onConfirm(final lxPromitView v, lxPromitView.ConfirmResult op) {
                        v.dismiss();
                        if (op == lxPromitView.ConfirmResult.Ok) {
                            PrefStore.put(ActMain.this, "PrivacyKey", true);
                            if (launchAfter) {
                                openControl();
                            }
                        }
                    }
                }
        );
        return false;
    }

    /**
     * Called directly by the start button, and from the privacy prompt's Ok when launchAfter was
     * true.
     */
    public final void openControl() {
        lgUtil.startActivityClearTop(this, ActCtrl.class, null);
    }

    /**
     * 1 ends the monitor thread's wait. Nothing in the app gives it a condition to wait for, so the
     * bundled file is copied at once.
     */
    public int getStopFlag() {
        return 1;
    }

    /**
     * The flag goes to ActPrivacy under "eIsTemsKey": the terms span passes true and the policy
     * span false. Request code 202 brings the result back to onActivityResult.
     */
    public final void openPrivacyPage(boolean terms) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("eIsTemsKey", terms);
        lgUtil.startActivityClearTopForResult(this, ActPrivacy.class, bundle, 202);
    }

    /**
     * Builds the help popup text from three strings joined by newlines: the first is colored
     * white, the third red and clickable. For "A", "BB" and "CCC" the content is "A\nBB\nCCC", the
     * title span is 0 to 1 and the link span 5 to 8. indexOf takes the first match, so if the
     * third string also occurs earlier the span lands there.
     */
    public final void setConnectTipView(TextView textView) {
        String title = getString(R.string.connect_noimg_txt);
        String user_info_ptl0 = getString(R.string.connect_noimg_itp0);
        String user_info_ptl1 = getString(R.string.connect_noimg_itp1);
        String content = String.format(Locale.ENGLISH, "%s\n%s\n%s", title, user_info_ptl0, user_info_ptl1);
        int titleStart = content.indexOf(title);
        int titleLength = title.length();
        int linkStart = content.indexOf(user_info_ptl1);
        int linkEnd = linkStart + user_info_ptl1.length();
        SpannableStringBuilder strb = new SpannableStringBuilder();
        strb.append(content);
        String.format(Locale.ENGLISH,
                "onSetPrivacyTipView: tmst:%d, tmen:%d, pyst:%d, pyen:%d",
                titleStart,
                titleStart + titleLength,
                linkStart,
                linkEnd);
        strb.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // A tap on the link asks lgUtil for the write-settings permission; the
                        // callbacks only log, and the status thread notices the new state on its
                        // next tick.
                        lgUtil.requestWriteSettings(
                                ActMain.this,
                                new lgUtil.lxFragment.ResultCallback() {
                                    @Override
                                    public void onGranted() {
                                        LogUtil.debug("ActMain", "xxh checkWriteSettngsPrms: 0  %d >= %d",
                                                Build.VERSION.SDK_INT, Build.VERSION_CODES.M);
                                    }

                                    @Override
                                    public void onResult(Intent data) {
                                        new StringBuilder().append("xxh checkWriteSettngsPrms: 2 ").append(data != null);
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                },
                linkStart,
                linkEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        strb.setSpan(new ForegroundColorSpan(Color.WHITE), titleStart,
                titleStart + titleLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        strb.setSpan(
                new ForegroundColorSpan(0XFFFF3333),
                linkStart,
                linkEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpan never receives taps; the transparent
        // highlight hides the selection color when tapped.
        textView.setText(strb);
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The privacyContent format must hold two %s slots, filled with the policy and terms texts,
     * for both spans to have valid ranges. For "Read %s and %s" with "Policy" and "Terms" the
     * content is "Read Policy and Terms", the policy span 5 to 11 and the terms span 16 to 21.
     */
    public final void setPrivacyTipView(TextView textView) {
        String policyText = getString(R.string.privacyPolicyTxt);
        String termsText = getString(R.string.privacyTermsServicesTxt);
        String contentFormat = getString(R.string.privacyContent);
        String content = String.format(Locale.ENGLISH, contentFormat, policyText, termsText);
        int policyStart = content.indexOf(policyText);
        int policyEnd = policyStart + policyText.length();
        int termsStart = content.indexOf(termsText);
        int termsEnd = termsStart + termsText.length();
        SpannableStringBuilder strb = new SpannableStringBuilder();
        strb.append(content);
        LogUtil.debug("ActMain", "onSetPrivacyTipView: pyst:%d, pyen:%d",
                policyStart,
                policyEnd);
        // 设置点击⻛格 --- 隐私策略
        strb.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        openPrivacyPage(false);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                },
                policyStart,
                policyEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置点击⻛格 --- 服务条款
        strb.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        openPrivacyPage(true);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                },
                termsStart,
                termsEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置前景⻛格
        strb.setSpan(new ForegroundColorSpan(0XFF63C8E6), policyStart,
                policyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置前景⻛格
        strb.setSpan(
                new ForegroundColorSpan(0XFF63C8E6),
                termsStart,
                termsEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(strb);
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * A write-settings state of 0 shows the help icon; any other value hides it and closes the
     * help popup if it is showing. Runs from onInitViews and, via the status thread, on every
     * change of that state.
     */
    public final void refreshHelpIcon() {
        int writeSettingsState = lgUtil.canWriteSettings(this);
        helpIcon.setVisibility(writeSettingsState == 0 ? View.VISIBLE : View.GONE);
        if (writeSettingsState != 0) {
            if (confirmPopup != null && confirmPopup.isShowing()) {
                confirmPopup.dismiss();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 201 shows a prompt with fixed text. Its Ok deletes the file at
        // lxApplication.logFilePath, shows a toast and dismisses the prompt; any other result does
        // nothing in this listener.
        if (requestCode == 201) {
            this.getPromitView().show(
                    "提示",
                    "日志文件不删除删话，会越来越占用内存，可以在不需要时或者分享成功后删除日志！需要再次记录日志时重新启动APP才会新开始一个记录！",
                    "保留",
                    "删除",
                    -1,
                    new lxPromitView.ConfirmListener() {
                        @Override
                        public void onShow(lxPromitView v, TextView content) {
                        }

                        @Override
                        public void onConfirm(final lxPromitView v, lxPromitView.ConfirmResult op) {
                            if (op == lxPromitView.ConfirmResult.Ok) {
                                boolean rst = FileUtil.deleteFile(lxApplication.logFilePath);
                                new StringBuilder().append("删除日志文件: ").append(rst);
                                lgUtil.showToast(ActMain.this, "已删除");
                                v.dismiss();
                            }
                        }
                    }
            );
        } else if (requestCode == 202) {
            new StringBuilder().append("onActivityResult XXH Type: ").append(resultCode);
            lxPromitView pv = getPromitView();
            if (pv != null && resultCode == Activity.RESULT_OK) {
                pv.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The status button needs agreement first. A location check returning 1 opens Wi-Fi
        // settings directly; otherwise an explanation prompt appears whose Ok goes through
        // openWifiSettings, which checks again with true.
        if (v == statusView) {
            if (!ensurePrivacyAgreed(false)) {
                return;
            }
            if (1 == checkLocationPermission(false)) {
                openWifiSettings();
            } else {
                this.getPromitView().show(
                        this.getString(R.string.promitview_title),
                        this.getString(R.string.lcPermissionRqTip),
                        this.getString(R.string.tip_NoBtn),
                        this.getString(R.string.tip_YesBtn),
                        -1,
                        new lxPromitView.ConfirmListener() {
                            @Override
                            public void onShow(final lxPromitView v, TextView content) {
                            }

                            @Override
                            public void onConfirm(final lxPromitView v, lxPromitView.ConfirmResult op) {
                                if (op == lxPromitView.ConfirmResult.Ok) {
                                    v.dismiss();
                                    openWifiSettings();
                                }
                            }
                        });
            }
        } else if (v == privacyView) {
            // Opened without a bundle or request code, so onActivityResult does not see its
            // result.
            lgUtil.startActivityClearTop(ActMain.this, ActPrivacy.class, null);
        } else if (v == settingsView) {
            lgUtil.startActivityClearTop(this, ActSetup.class, null);
        } else if (v == startView) {
            // ensurePrivacyAgreed(true) returns true only when no prompt was shown; then the
            // control screen opens here, otherwise the prompt's Ok opens it.
            if (ensurePrivacyAgreed(true)) {
                openControl();
            }
        } else if (v == helpView) {
            lgUtil.startActivityClearTop(this, ActHtml.class, null);
        } else if (v == emailView) {
            // Any exception from starting the mail chooser is ignored, so the click then does
            // nothing.
            try {
                Intent i = new Intent(Intent.ACTION_SENDTO);
                i.setData(Uri.parse("mailto:contact@mail.example"));
                startActivity(Intent.createChooser(i, "E-Mail"));
            } catch (Exception e) {
            }
        } else if (v != logView && v == helpIcon) {
            showHelpPopup();
        }
    }

    /**
     * Initializes the SDK and the device manager and starts the status thread.
     */
    @Override
    public void onCreate(Bundle bundle) {
        // The SDK's native side is created before the device manager is initialised; onDestroy
        // calls nativeDestroy only after both threads are stopped.
        super.onCreate(bundle);
        UAVSDK.getInstance().nativeCreate();
        StatsTracker.getInstance().register(this);
        deviceManager.init(this);
        startStatusThread();
        File picturesDir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        new StringBuilder().append("onCreate  cnnect:  ").append(picturesDir);
        // With getStopFlag returning 1, the loop breaks after a single 20 ms sleep. An interrupt
        // or a false running flag also just leaves the loop, so every exit leads to the copy
        // below.
        if (fwUpdateEnabled) {
            monitorThread = new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            running = true;
                            while (running) {
                                try {
                                    Thread.sleep(20);
                                } catch (InterruptedException e) {
                                    break;
                                }
                                if (getStopFlag() == 1) {
                                    // need stop thread
                                    break;
                                }
                            }
                            // The target is the files directory from FileUtil.getFilesPath plus
                            // "/" and the name; the existing file is deleted first, then the asset
                            // of the same name is copied to that path.
                            String fileName = "JL_ACSFC_pk.bfu";
                            String filesPath = new File(FileUtil.getFilesPath(ActMain.this, null)).getAbsolutePath();
                            String filePath = filesPath + "/" + fileName;
                            boolean deleted = FileUtil.deleteFile(filePath);
                            String.format(Locale.ENGLISH,
                                    "删除:%d  拷贝: %s",
                                    deleted ? 1 : 0,
                                    filePath);
                            FileUtil.copyAsset(ActMain.this, fileName, filePath);
                        }
                    }
            );
            monitorThread.start();
        }
    }

    @Override
    public void onDestroy() {
        // Shutdown order: end the copy loop and interrupt it, stop the status thread, destroy the
        // SDK's native side, and only then call super.
        running = false;
        if (monitorThread != null) {
            monitorThread.interrupt();
            monitorThread = null;
        }
        stopStatusThread();
        UAVSDK.getInstance().nativeDestroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Clearing both listeners means no previously registered listener gets device manager
        // callbacks while this screen is paused. The status thread skips its work until onResume;
        // this relies on onCreate having created the thread.
        deviceManager.mStateListener = null;
        deviceManager.mFrameListener = null;
        statusThread.paused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing again on resume drops any listener set while this screen was not in front, and
        // the status thread starts working again.
        deviceManager.mStateListener = null;
        deviceManager.mFrameListener = null;
        statusThread.paused = false;
    }

    @Override
    public void onStart() {
        // ActivityHelper is notified before super.onStart runs.
        ActivityHelper.onActivityStart(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public final void openWifiSettings() {
        // The system Wi-Fi settings screen opens only when checkLocationPermission(true) returns
        // 1; otherwise nothing happens here.
        if (1 == checkLocationPermission(true)) {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }

    /**
     * The popup is sized from the smaller screen side: its height is half of that side, its width
     * 1000/400 = 2.5 times the height, and the padding a tenth of the height. For 2340 by 1080
     * that gives 540 high, 1350 wide and 54 padding.
     */
    public final void showHelpPopup() {
        if (mainPanel == null) {
            return;
        }
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        final float screenWidth = dm.widthPixels;
        float screenHeight = dm.heightPixels;
        float minScreen = Math.min(screenWidth, screenHeight);
        float imgHeight = 0.5f * minScreen;
        float imgWidth = 1000f * imgHeight / 400f;
        float pad = imgHeight * 0.1f;
        int padPx = (int) pad;
        FrameLayout alertLayout = (FrameLayout) this.getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        TextView msgView = new TextView(this);
        alertLayout.addView(msgView);
        msgView.setVerticalScrollBarEnabled(true);
        msgView.setMovementMethod(ScrollingMovementMethod.getInstance());
        msgView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        msgView.setTextColor(Color.WHITE);
        // The one-argument setTextSize uses sp units, so a pad of 54 gives 17.82 sp; the line
        // spacing adds pad pixels with a 0.25 multiplier.
        msgView.setTextSize(0.33f * pad);
        msgView.setPadding(padPx, padPx / 2, padPx, padPx / 2);
        msgView.setLineSpacing(pad, 0.25f);
        lgUtil.setViewFrameLayout(0, 0, imgWidth, imgHeight, msgView);
        lgUtil.setRoundedBackground(0xAA000000, 2, Color.WHITE, 0.05f * imgHeight, msgView);
        try {
            setConnectTipView(msgView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A background drawable is set and the popup is focusable and outside-touchable, so
        // touches outside it dismiss it.
        confirmPopup = new PopupWindow(alertLayout, (int) imgWidth, (int) imgHeight);
        confirmPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        confirmPopup.setFocusable(true);
        confirmPopup.setOutsideTouchable(true);
        confirmPopup.update();
        confirmPopup.setOnDismissListener(
                new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
        // For 2340 by 1080 the x offset is (2340 - 1350) / 2 = 495 and the y offset is -1080 +
        // (1080 - 540) / 2 = -810, which moves the popup up from the anchor's bottom edge.
        confirmPopup.showAsDropDown(
                mainPanel,
                (int) (screenWidth - imgWidth) / 2,
                (int) (-screenHeight + (screenHeight - imgHeight) / 2.0f));
    }
}
