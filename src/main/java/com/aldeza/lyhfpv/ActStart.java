/*
 * Shows a start screen for at least 1500 ms after creation and then opens ActMain, unless privacy
 * agreement is still needed. onInitViews calls checkPrivacyAgree: when no agreement is needed or
 * it was given before, a DelayThread starts. Otherwise a prompt with tappable terms and policy
 * links appears, and agreeing stores PrivacyKey and goes to main at once. The thread sleeps out
 * the remaining time, polls the volatile resumed flag that onPostResume and onPause set, then
 * posts goToMain to the UI thread. A tip view near the bottom opens ActPrivacy.
 */
package com.aldeza.lyhfpv;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldeza.lyhfpv.myview.lxPromitView;
import com.tools.lgUtil;

import java.util.Locale;

import unnamed.PrefStore;
import unnamed.ViewFactory;

public class ActStart extends ActBasic {
    public DelayThread delayThread = null;
    /**
     * Written on the UI thread and read by DelayThread, hence volatile. It starts true so the
     * thread does not wait if its delay ends before the first onPostResume.
     */
    public volatile boolean resumed = true;
    /**
     * Taken when the activity object is built; measureDelay counts from here.
     */
    public final long createTime = System.currentTimeMillis();
    public ViewGroup container;
    public TextView tipView = null;

    /**
     * Cached by onLayoutChanged so layoutTipView can recenter the tip after its text changes.
     */
    public float padding = 0;
    public float viewWidth = 0;
    public float viewTop = 0;
    public float viewHeight = 0;

    private void openPrivacyActivity(boolean terms) {
        Bundle args = new Bundle();
        args.putBoolean("eIsTemsKey", terms);
        lgUtil.startActivityClearTop(this, ActPrivacy.class, args);
    }

    private void buildPrivacySpans(TextView tv) {
        String terms = getString(R.string.privacyTermsServicesTxt);
        String policy = getString(R.string.privacyPolicyTxt);
        // privacyContent is a format string taking the terms text, then the policy text. indexOf
        // finds them, so each link covers the first place its text occurs.
        String content = String.format(Locale.ENGLISH, getString(R.string.privacyContent), terms, policy);
        int termsStart = content.indexOf(terms), termsEnd = termsStart + terms.length();
        int policyStart = content.indexOf(policy), policyEnd = policyStart + policy.length();
        SpannableStringBuilder str = new SpannableStringBuilder();
        str.append(content);
        String.format(Locale.ENGLISH, "onSetPrivacyTipView: tmst:%d, tmen:%d, pyst:%d, pyen:%d",
                termsStart, termsEnd, policyStart, policyEnd);
        str.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openPrivacyActivity(true);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // No underline here; the color spans set below mark the links instead.
                ds.setUnderlineText(false);
            }
        }, termsStart, termsEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        str.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openPrivacyActivity(false);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, policyStart, policyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        str.setSpan(new ForegroundColorSpan(0xFF63C8E6), termsStart, termsEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new ForegroundColorSpan(0xFF63C8E6), policyStart, policyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv.setText(str);
        // A transparent highlight color means tapping a link shows no highlight.
        tv.setHighlightColor(Color.TRANSPARENT);
        // LinkMovementMethod is what routes taps on the text to the ClickableSpans.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns true when the start flow may go on, meaning privacy is not required or was already
     * agreed. Otherwise it shows the agreement prompt and returns false. It also returns false,
     * with nothing shown, when there is no prompt view.
     */
    public final boolean checkPrivacyAgree() {
        if (!ActMain.privacyRequired) return true;
        boolean agreed = ActMain.isPrivacyAgreed(this);
        new StringBuilder().append("onCheckPrivacyAgree: ").append(agreed);
        if (agreed) return true;
        lxPromitView promit = getPromitView();
        if (promit == null) return false;
        promit.show(this.getString(R.string.privacyTitle),
                null, getString(R.string.privacyDisagree),
                getString(R.string.privacyAgree), 0, new lxPromitView.ConfirmListener() {
                    @Override
                    public void onShow(lxPromitView view, TextView content) {
                        content.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                        buildPrivacySpans(content);
                    }

                    @Override
                    public void onConfirm(lxPromitView view, lxPromitView.ConfirmResult result) {
                        // Any result dismisses the prompt, but only Ok stores agreement and moves
                        // on. Declining leaves the user here with no DelayThread running.
                        view.dismiss();
                        if (result == lxPromitView.ConfirmResult.Ok) {
                            PrefStore.put(ActStart.this, "PrivacyKey", Boolean.TRUE);
                            goToMain();
                        }
                    }
                });
        return false;
    }

    public final void goToMain() {
        Intent intent = new Intent(this, ActMain.class);
        // CLEAR_TOP with SINGLE_TOP reuses an ActMain already in the task and drops the activities
        // above it. finish then takes the start screen off the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onInitViews() {
        container = getContainerView(0);
        container.setVisibility(View.VISIBLE);
        container.setBackgroundColor(Color.TRANSPARENT);
        tipView = ViewFactory.createTextView(this, container, null,
                Color.BLACK, 0, null);
        lgUtil.setTextColorState(this, tipView, Color.WHITE, Color.argb(0xFF, 0x33, 0x33, 0x33));
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the policy tab only once agreement is settled; otherwise the prompt
                // appears.
                if (checkPrivacyAgree())
                    openPrivacyActivity(false);
            }
        });
        tipView.setVisibility(ActMain.privacyRequired ? View.VISIBLE : View.GONE);
        if (checkPrivacyAgree()) startDelayThread();
    }

    private void startDelayThread() {
        // The null check keeps a second thread from starting.
        if (delayThread == null) {
            delayThread = new DelayThread();
            delayThread.start();
        }
    }

    @Override
    public void onLayoutChanged(float width, float height) {
        // Example for 1080 by 1920: padding 27, tip_height min(153.6, 150) * 1.4 = 210, viewHeight
        // 252, viewTop 1920 - 252 - 27 = 1641, and text size about 69.3 px.
        float padding = Math.min(width, height) * 0.025f;
        float tip_height = Math.min(height * 0.08f, 150) * 1.4f;
        this.padding = padding;
        this.viewWidth = width;
        this.viewHeight = tip_height * 1.2f;
        this.viewTop = height - viewHeight - padding;
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tip_height * 0.33f);
        // The tip is as wide as its text plus padding on each side, and it is centered
        // horizontally.
        float text_width = lgUtil.measureTextWidth(tipView) + padding * 2;
        lgUtil.setViewFrameLayout((width - text_width) / 2,
                viewTop, text_width, viewHeight, tipView);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        getString(R.string.PrivacyText).length();
        // layoutTipView measures the text currently set, so the text must be set before it runs.
        tipView.setText(R.string.PrivacyText);
        layoutTipView();
        String tip_msg = getString(R.string.PrivacyText);
        tipView.setText(tip_msg);
        resumed = true;
    }

    @Override
    public void onPause() {
        // A running DelayThread now waits instead of opening main while this screen is in the
        // background.
        resumed = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Ends a DelayThread that is still waiting, so it does not poll for this screen forever.
        if (delayThread != null) delayThread.interrupt();
        super.onDestroy();
    }

    public final long measureDelay() {
        return System.currentTimeMillis() - createTime;
    }

    public final void layoutTipView() {
        float textWidth = lgUtil.measureTextWidth(tipView) + padding * 2;
        lgUtil.setViewFrameLayout((viewWidth - textWidth) / 2, viewTop, textWidth, viewHeight, tipView);
    }

    public class DelayThread extends Thread {
        /**
         * Set when a sleep is interrupted; both the wait loop and the final post check it.
         */
        public boolean interrupted = false;

        @Override
        public void run() {
            final long start_delay_interval = 1500;
            long delay = measureDelay();
            long sleep = 0;
            // Pads the start screen to 1500 ms in total from its creation. Example: a delay of 200
            // gives a sleep of 1300, and any delay over 1500 gives no sleep.
            if (delay <= start_delay_interval) sleep = start_delay_interval - delay;
            if (sleep > 0) {
                try {
                    sleep(sleep);
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            // Wait until the activity is in the foreground again.
            while (!resumed && !interrupted) {
                try {
                    // Polls every 2 ms. The thread stays alive until the screen is resumed again
                    // or destroyed.
                    sleep(2);
                } catch (InterruptedException e) {
                    interrupted = true;
                    break;
                }
            }
            // An interrupt during the delay or the foreground wait skips the navigation to main.
            if (!interrupted) runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    goToMain();
                }
            });
        }
    }


}
