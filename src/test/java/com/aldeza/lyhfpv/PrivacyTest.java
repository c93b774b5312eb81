/*
 * Tests the privacy consent flow, with ActMain.privacyRequired forced on before each test and off
 * after it, so other test classes run without the prompt. Consent is read from PrefStore under
 * PrivacyKey, and UiFind presses prompt buttons by their text and reads back started intents. The
 * tests cover the prompt at start, the tabs and answers of ActPrivacy, and the two links in each
 * prompt. They also cover ActMain's handling of answers, of a result from ActPrivacy and of the
 * location-permission settings prompt.
 */
package com.aldeza.lyhfpv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import unnamed.PrefStore;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {
    @Before
    public void consentRequired() {
        ActMain.privacyRequired = true;
    }

    @After
    public void reset() {
        ActMain.privacyRequired = false;
    }

    private static boolean agreed(Activity a) {
        // Boolean.TRUE.equals counts a missing or non-Boolean value as not agreed and never
        // unboxes null.
        return Boolean.TRUE.equals(PrefStore.get(a, "PrivacyKey", false));
    }

    /** ActStart asks, Agree stores consent and goes on; ActPrivacy shows both tabs and answers. */
    @Test
    public void consentAtStartAndPrivacyScreen() {
        ActStart s = Robolectric.buildActivity(ActStart.class).setup().get();
        assertTrue(s.getPromitView().isShowing());
        // While the prompt is open no delayThread exists yet, so the hand-over waits for the
        // answer.
        assertNull(s.delayThread);
        // UiFind.drain is called before each click whose started intent is then read with
        // UiFind.next.
        UiFind.drain();
        UiFind.click(s.getPromitView(), s.getString(R.string.privacyAgree));
        assertTrue(agreed(s));
        assertEquals(ActMain.class.getName(), UiFind.target(UiFind.next()));

        // eIsTemsKey true opens on the terms tab, and each tab button selects itself, deselects
        // the other and loads its own asset.
        Intent terms = new Intent(s, ActPrivacy.class).putExtra("eIsTemsKey", true);
        ActPrivacy p = Robolectric.buildActivity(ActPrivacy.class, terms).setup().get();
        assertTrue(p.termsBtn.isSel());
        assertEquals("file:///android_asset/Terms_zh.html", shadowOf(p.webView).getLastLoadedUrl());
        p.policyBtn.performClick();
        assertTrue(p.policyBtn.isSel() && !p.termsBtn.isSel());
        assertEquals("file:///android_asset/Privacy_zh.html", shadowOf(p.webView).getLastLoadedUrl());
        // Disagree stores nothing, sets RESULT_CANCELED and finishes; Agree, on a screen opened
        // without extras, stores consent and sets RESULT_OK.
        p.disagreeBtn.performClick();
        assertFalse(agreed(p));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(p).getResultCode());
        assertTrue(p.isFinishing());

        ActPrivacy p2 = Robolectric.buildActivity(ActPrivacy.class).setup().get();
        p2.agreeBtn.performClick();
        assertTrue(agreed(p2));
        assertEquals(Activity.RESULT_OK, shadowOf(p2).getResultCode());
    }

    /** Each link covers exactly its name and opens ActPrivacy on that tab, in both consent prompts. */
    @Test
    public void linksCoverTheirNamesAndOpenTheirTab() {
        ActStart s = Robolectric.buildActivity(ActStart.class).setup().get();
        checkLinks(s, UiFind.links(s.getPromitView()));
        ActivityController<ActMain> c = Robolectric.buildActivity(ActMain.class).setup();
        checkLinks(c.get(), UiFind.links(c.get().getPromitView()));
        c.pause().stop().destroy();
    }

    private static void checkLinks(Activity a, TextView tv) {
        String terms = a.getString(R.string.privacyTermsServicesTxt);
        String policy = a.getString(R.string.privacyPolicyTxt);
        Spanned text = (Spanned) tv.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly two links; seen ORs in 1 for terms and 2 for policy, so only a final 3 proves
        // that both names appeared rather than one name twice.
        assertEquals(2, spans.length);
        int seen = 0;
        for (ClickableSpan span : spans) {
            String name = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
            assertTrue(name, name.equals(terms) || name.equals(policy));
            seen |= name.equals(terms) ? 1 : 2;
            UiFind.drain();
            span.onClick(tv);
            Intent i = UiFind.next();
            assertEquals(ActPrivacy.class.getName(), UiFind.target(i));
            // The extra is true only for the terms link.
            assertEquals(name.equals(terms), i.getBooleanExtra("eIsTemsKey", false));
        }
        assertEquals(3, seen);
    }

    /** Prompt answers as the screens take them: Disagree keeps nothing, Agree stores and goes on. */
    @Test
    public void promptAnswersThroughTheScreens() {
        ActivityController<ActMain> c = Robolectric.buildActivity(ActMain.class).setup();
        ActMain m = c.get();
        assertTrue(m.getPromitView().isShowing());
        UiFind.drain();
        // Disagree closes the prompt without storing consent; pressing startView then starts
        // nothing and shows the prompt again, where Agree stores consent and starts ActCtrl.
        UiFind.click(m.getPromitView(), m.getString(R.string.privacyDisagree));
        assertFalse(m.getPromitView().isShowing());
        assertFalse(agreed(m));
        m.startView.performClick();
        assertNull(UiFind.next());
        UiFind.click(m.getPromitView(), m.getString(R.string.privacyAgree));
        assertTrue(agreed(m));
        assertFalse(m.getPromitView().isShowing());
        assertEquals(ActCtrl.class.getName(), UiFind.target(UiFind.next()));

        // A RESULT_OK from ActPrivacy closes a pending prompt.
        PrefStore.put(m, "PrivacyKey", false);
        m.ensurePrivacyAgreed(false);
        m.onActivityResult(202, Activity.RESULT_OK, null);
        assertFalse(m.getPromitView().isShowing());

        // The settings prompt after "don't ask again": Cancel closes it, Ok opens the app's page.
        PrefStore.put(m, "android.permission.ACCESS_FINE_LOCATION", false);
        assertEquals(-1, m.checkLocationPermission(true));
        UiFind.click(m.getPromitView(), m.getString(R.string.tip_NoBtn));
        assertFalse(m.getPromitView().isShowing());
        assertNull(UiFind.next());
        m.checkLocationPermission(true);
        UiFind.click(m.getPromitView(), m.getString(R.string.tip_YesBtn));
        assertFalse(m.getPromitView().isShowing());
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, UiFind.next().getAction());
        c.pause().stop().destroy();
    }
}
