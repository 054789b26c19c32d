package series.test.online.com.onlinetestseries.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preference file: session (authToken, username, is_user_activated), values the
 * dashboard stores for other screens, and the cart badge count.
 */
public class OnlineTestPreferences {

    public static final String KEY_USERNAME = "username";
    private static final String PREFERENCES_NAME = "online_test_preferences";
    private static final String KEY_CART_COUNT = "cart_count";

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getSharedPreferences(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        getSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Written under "cart_count", the key BaseMaterialFragment listens to for the cart badge.
     */
    public static void updateCartCount(Context context, int count) {
        getSharedPreferences(context).edit().putInt(KEY_CART_COUNT, count).apply();
    }

    public static int getCartCount(Context context) {
        return getSharedPreferences(context).getInt(KEY_CART_COUNT, 0);
    }

    public static void clearCartList(Context context) {
        getSharedPreferences(context).edit().remove(KEY_CART_COUNT).apply();
    }

    /**
     * Ends the session: every stored value goes, so the next start shows the login screen.
     */
    public static void logout(Context context) {
        getSharedPreferences(context).edit().clear().apply();
    }
}
