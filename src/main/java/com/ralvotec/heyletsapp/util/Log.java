package com.ralvotec.heyletsapp.util;

/**
 * Static log facade over android.util.Log with the app's tag.
 */
public class Log {

    /**
     * Every message goes out under this one tag, so logcat can filter the app's output by it.
     */
    private static final String TAG = "HeyLetsApp";

    public static void d(String msg) {
        android.util.Log.d(TAG, msg);
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable t) {
        android.util.Log.e(TAG, msg, t);
    }
}
