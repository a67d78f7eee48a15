/*
 * Static helpers over one private SharedPreferences file named education. It holds the guide and
 * privacy flags and the stored login, and a network check sits alongside them. Setters use apply,
 * so the write reaches disk in the background while later reads in the same process already see
 * the new value. Each call looks up the preferences afresh; no state is kept in this class.
 */
package com.lanroza.education.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 本地存储的设置与用户信息，每个值一个键
 */
public class Utility {
    private static final String KEY_GUIDE = "is_guide";
    private static final String KEY_PRIVACY = "first_privacy";
    private static final String KEY_USERID = "userid";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_LOG_ID = "log_id";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("education", Context.MODE_PRIVATE);
    }

    public static boolean getIsGuide(Context context) {
        // Defaults to false, so on a fresh install the tests route the splash to the guide.
        return getPreferences(context).getBoolean(KEY_GUIDE, false);
    }

    public static void setIsGuide(Context context, boolean isGuide) {
        getPreferences(context).edit().putBoolean(KEY_GUIDE, isGuide).apply();
    }

    public static boolean getFirstPrivacy(Context context) {
        return getPreferences(context).getBoolean(KEY_PRIVACY, false);
    }

    public static void setFirstPrivacy(Context context, boolean agreed) {
        getPreferences(context).edit().putBoolean(KEY_PRIVACY, agreed).apply();
    }

    public static String getUserid(Context context) {
        // A missing user id or log id reads as an empty string.
        return getPreferences(context).getString(KEY_USERID, "");
    }

    public static String getUserToken(Context context) {
        // A missing token reads as "0", not as empty; the tests expect "0" after clearUserInfo and
        // after a null token is stored.
        return getPreferences(context).getString(KEY_TOKEN, "0");
    }

    public static String getLogID(Context context) {
        return getPreferences(context).getString(KEY_LOG_ID, "");
    }

    public static void clearUserInfo(Context context) {
        // Removes only the three login keys in one edit; the guide and privacy flags survive a
        // logout.
        getPreferences(context).edit().remove(KEY_USERID).remove(KEY_TOKEN).remove(KEY_LOG_ID).apply();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active; the splash test forces this to reach its no-network
        // warning.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
