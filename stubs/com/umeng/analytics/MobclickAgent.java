/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), which is not served
 * by any registry here. It logs each screen's session start and end and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
        Log.d(TAG, "session start: " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "session end: " + context.getClass().getName());
    }
}
