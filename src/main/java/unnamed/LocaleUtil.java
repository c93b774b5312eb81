package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The language chosen in Settings: stored as a language tag and applied to a context's
 * resources. Without a stored choice the system language is used.
 */
public class LocaleUtil {
    public static final String SPANISH = "es";
    public static final String RUSSIAN = "ru";
    public static final String TURKISH = "tr";
    private static final String KEY = "UserDataLanguage";

    public static Locale getLocale(Context ctx) {
        String tag = (String) PrefStore.get(ctx, KEY, "");
        if (!TextUtils.isEmpty(tag)) return Locale.forLanguageTag(tag);
        Locale sys = Resources.getSystem().getConfiguration().getLocales().get(0);
        return sys != null ? sys : Locale.getDefault();
    }

    public static void saveLocale(Context ctx, Locale locale) {
        PrefStore.put(ctx, KEY, locale.toLanguageTag());
    }

    /** Applies the stored locale to ctx's resources in place and returns ctx. */
    public static Context applyLocale(Context ctx) {
        Resources res = ctx.getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(getLocale(ctx));
        res.updateConfiguration(config, res.getDisplayMetrics());
        return ctx;
    }

    public static void applyLanguage(Context ctx) {
        applyLocale(ctx);
    }

    public static boolean isChinese(Context ctx) {
        return "zh".equals(getLocale(ctx).getLanguage());
    }
}
