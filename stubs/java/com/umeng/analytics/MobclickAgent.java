package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng's analytics SDK, which no package registry serves: it records nothing.
 */
public class MobclickAgent {

    public static void onKillProcess(Context context) {
    }
}
