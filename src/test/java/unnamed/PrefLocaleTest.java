/*
 * Checks that PrefStore returns values with the type they were stored with, that consent needs a
 * stored Boolean, and that LocaleUtil falls back to the system locale, saves a chosen one and
 * applies it to resources.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import com.aldeza.lyhfpv.ActMain;
import com.aldeza.lyhfpv.R;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefLocaleTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Each value comes back with the type it was put with; missing or removed keys give the default. */
    @Test
    public void prefStoreKeepsTypes() {
        // An absent key gives the default, 0.5.
        assertEquals(Float.valueOf(0.5f), PrefStore.get(ctx, "UserDataELEVTun", 0.5f));
        PrefStore.put(ctx, "b", false);
        PrefStore.put(ctx, "UserDataELEVTun", 0.25f);
        PrefStore.put(ctx, "i", 7);
        PrefStore.put(ctx, "l", 9L);
        PrefStore.put(ctx, "s", "x");
        assertEquals(Boolean.FALSE, PrefStore.get(ctx, "b", true));
        assertEquals(Float.valueOf(0.25f), PrefStore.get(ctx, "UserDataELEVTun", 0f));
        assertEquals(Integer.valueOf(7), PrefStore.get(ctx, "i", 0));
        assertEquals(Long.valueOf(9L), PrefStore.get(ctx, "l", 0L));
        assertEquals("x", PrefStore.get(ctx, "s", ""));
        // Putting null removes the key, so the default true comes back.
        PrefStore.put(ctx, "b", null);
        assertEquals(Boolean.TRUE, PrefStore.get(ctx, "b", true));

        // Consent counts only as a stored Boolean true.
        ActMain.privacyRequired = true;
        PrefStore.put(ctx, "PrivacyKey", "true");
        // The String "true" is not the Boolean true, so consent stays false.
        assertFalse(ActMain.isPrivacyAgreed(ctx));
        PrefStore.put(ctx, "PrivacyKey", true);
        assertTrue(ActMain.isPrivacyAgreed(ctx));
        // Reset so the static flag does not reach other tests.
        ActMain.privacyRequired = false;
    }

    /** Without a choice the system language is used; a saved choice comes back equal and is applied. */
    @Test
    public void localeChoiceAndFallback() {
        // With no saved choice, the locale is the system's first one, which is not Chinese here.
        assertEquals(Resources.getSystem().getConfiguration().getLocales().get(0), LocaleUtil.getLocale(ctx));
        assertFalse(LocaleUtil.isChinese(ctx));
        LocaleUtil.saveLocale(ctx, Locale.CHINA);
        assertEquals(Locale.CHINA, LocaleUtil.getLocale(ctx));
        assertTrue(LocaleUtil.isChinese(ctx));
        LocaleUtil.saveLocale(ctx, new Locale(LocaleUtil.SPANISH));
        assertEquals(new Locale("es"), LocaleUtil.getLocale(ctx));
        // Applying the saved Spanish choice makes this context resolve help_imgname to its Spanish
        // value, "es".
        assertEquals(ctx, LocaleUtil.applyLocale(ctx));
        assertEquals("es", ctx.getString(R.string.help_imgname));
    }
}
