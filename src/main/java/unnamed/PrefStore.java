package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Typed values kept in the app's SharedPreferences. A value is stored as the type it is put with
 * and read back as that type; a missing key gives the default.
 */
public class PrefStore {
    private static final String NAME = "lxUserData";

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static Object get(Context ctx, String key, Object def) {
        Map<String, ?> all = prefs(ctx).getAll();
        Object v = all.get(key);
        return v == null ? def : v;
    }

    public static void put(Context ctx, String key, Object value) {
        SharedPreferences.Editor ed = prefs(ctx).edit();
        if (value == null) ed.remove(key);
        else if (value instanceof Boolean) ed.putBoolean(key, (Boolean) value);
        else if (value instanceof Float) ed.putFloat(key, (Float) value);
        else if (value instanceof Integer) ed.putInt(key, (Integer) value);
        else if (value instanceof Long) ed.putLong(key, (Long) value);
        else ed.putString(key, value.toString());
        ed.apply();
    }
}
