package pt.iol.tvi24.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Choices of the user kept in the app's preferences.
 */
public class PreferencesUtils {

    private static final String TAB_OPINIAO = "tabOpiniao";

    /** Saves the opinion tab last chosen: true for the commentators, false for the latest. */
    public static void setTabOpiniao(Context context, boolean isComentadores) {
        SharedPreferences preferences = Utils.getMySharedPreferences(context);
        if (preferences != null)
            preferences.edit().putBoolean(TAB_OPINIAO, isComentadores).apply();
    }

    /** The opinion tab last chosen; the commentators tab until one is chosen. */
    public static boolean getTabOpiniao(Context context) {
        SharedPreferences preferences = Utils.getMySharedPreferences(context);
        return preferences == null || preferences.getBoolean(TAB_OPINIAO, true);
    }
}
