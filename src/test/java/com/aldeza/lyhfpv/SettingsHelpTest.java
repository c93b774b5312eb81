/*
 * Robolectric tests for the settings, help and html screens, with private views reached through
 * UiFind.field. Clicks on ActSetup must store the hand and stick modes in PrefStore and switch the
 * language at once. A fresh ActSetup or ActMain must then restore those choices from storage even
 * after the system locale has been reset to English. The help and html screens pick their
 * drawables from the saved locale, and a long press on the help version text toggles a stored
 * flag.
 */
package com.aldeza.lyhfpv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.aldeza.lyhfpv.myview.lxVTextBtn;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import unnamed.LocaleUtil;
import unnamed.PrefStore;

@RunWith(RobolectricTestRunner.class)
public class SettingsHelpTest {
    /** Hand and stick modes are stored and read back; a language applies at once and on the next start. */
    @Test
    public void settingsStoreModesAndLanguage() throws Exception {
        // setup() runs create, start and resume, so the views exist before they are clicked.
        ActivityController<ActSetup> c = Robolectric.buildActivity(ActSetup.class).setup();
        ActSetup a = c.get();
        UiFind.<TextView>field(a, "rightHandBtn").performClick();
        UiFind.<lxVTextBtn>field(a, "udrlHideBtn").performClick();
        UiFind.<TextView>field(a, "germanBtn").performClick();
        // The German title appears without a restart, which shows that the language is applied at
        // once.
        assertEquals("Einstellungen", UiFind.<TextView>field(a, "titleText").getText().toString());
        assertEquals(Locale.GERMAN, LocaleUtil.getLocale(a));
        assertEquals(true, PrefStore.get(a, "UserDataRLHand", false));
        assertEquals(true, PrefStore.get(a, "UserDataUdrlMode", false));
        // The first activity is destroyed so that the second start below can see only what was
        // stored.
        c.pause().stop().destroy();

        // A new start begins from the system language; the stored choice must be applied again.
        Resources res = RuntimeEnvironment.getApplication().getResources();
        Configuration conf = res.getConfiguration();
        // Resetting the shared configuration to English imitates a cold start in the system
        // language. Without this step the German from the first activity would still be in place,
        // and the checks below would pass even if the stored choice were never applied again.
        conf.setLocale(Locale.ENGLISH);
        res.updateConfiguration(conf, res.getDisplayMetrics());
        ActSetup b = Robolectric.buildActivity(ActSetup.class).setup().get();
        // Both restored choices carry the same colour, which marks them as the selected buttons.
        assertEquals(0xffff6b6b, UiFind.<TextView>field(b, "rightHandBtn").getCurrentTextColor());
        assertEquals(0xffff6b6b, UiFind.<TextView>field(b, "germanBtn").getCurrentTextColor());
        assertTrue(UiFind.<lxVTextBtn>field(b, "udrlHideBtn").getSelectedState());
        assertEquals("Einstellungen", UiFind.<TextView>field(b, "titleText").getText().toString());
        // ActMain also applies the stored locale, so its settings label is German as well.
        ActMain m = Robolectric.buildActivity(ActMain.class).setup().get();
        assertEquals("Einstellungen", m.settingsView.getText().toString());
    }

    /** The help pages of the chosen language with their dots; long press on the version toggles bShowFpsText. */
    @Test
    public void helpPagesFollowLanguage() {
        // The locale is saved on the application before the activity is built, so the activity
        // sees it when it is created.
        LocaleUtil.saveLocale(RuntimeEnvironment.getApplication(), Locale.JAPANESE);
        ActHelp h = Robolectric.buildActivity(ActHelp.class).setup().get();
        // There is one indicator dot per help page, and the two Japanese images come in this
        // order.
        assertEquals(Arrays.asList(R.drawable.help_uav_all_ja, R.drawable.help_fld_ja), h.helpImageIds);
        assertEquals(2, h.pager.getAdapter().getCount());
        assertEquals(2, h.indicatorViews.size());
        // Moving to page 1 makes that page's dot red and turns the other dot grey.
        h.pager.setCurrentItem(1);
        assertEquals(0xFFFF0000, ((ColorDrawable) ((View) h.indicatorViews.get(1)).getBackground()).getColor());
        assertEquals(0xFF999999, ((ColorDrawable) ((View) h.indicatorViews.get(0)).getBackground()).getColor());
        h.versionView.performLongClick();
        // Each read uses the opposite of the expected value as its default, so a missing key fails
        // the check instead of passing.
        assertEquals(true, PrefStore.get(h, "bShowFpsText", false));
        h.versionView.performLongClick();
        assertEquals(false, PrefStore.get(h, "bShowFpsText", true));
    }

    /** ActHtml shows the eight m22 images of the language. */
    @Test
    public void htmlShowsImagesOfLanguage() throws Exception {
        LocaleUtil.saveLocale(RuntimeEnvironment.getApplication(), new Locale(LocaleUtil.SPANISH));
        ActHtml h = Robolectric.buildActivity(ActHtml.class).setup().get();
        assertEquals(8, h.imageViews.size());
        // ImageView keeps the id passed to setImageResource in its private mResource field.
        // Reading that field checks which drawable was set without comparing bitmaps.
        Field res = ImageView.class.getDeclaredField("mResource");
        res.setAccessible(true);
        // Ids are looked up by name, so i = 0 expects m22_33 and i = 7 expects m22_40.
        for (int i = 0; i < 8; i++)
            assertEquals(h.getResources().getIdentifier("m22_" + (33 + i), "drawable", h.getPackageName()),
                    res.getInt(h.imageViews.get(i)));
    }
}
