/*
 * Uses the private h5game preferences file and picks putInt or putString by the value's type.
 * getPreference picks getInt or getString by the default's type, so a read must pass a default of
 * the same type the value was saved with.
 */
package rendavik.cs.com.rendavik.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储，按值的类型保存String和int
 */
public class SharedPreferenceUtil {
    private static final String NAME = "h5game";

    public static void savePreference(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            // Anything that is not an Integer, including Long, Boolean or null, is stored as its
            // string form, so true becomes true and null becomes null.
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public static Object getPreference(Context context, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        }
        // Reading a key saved as an int with a non-Integer default throws ClassCastException from
        // getString.
        return sp.getString(key, String.valueOf(defaultValue));
    }
}
