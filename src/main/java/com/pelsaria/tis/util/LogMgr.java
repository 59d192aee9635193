package com.pelsaria.tis.util;

import android.util.Log;

import java.util.Locale;

/**
 * Logger of the tis module: writes printf-style messages to logcat.
 * Levels: 1 error, 2 warning, 4 public entry/exit, 5 private entry/exit, 7 detail.
 */
public class LogMgr {

    private static final String TAG = "TIS";

    private LogMgr() {
    }

    public static void log(int level, String fmt, Object... args) {
        int priority = level <= 1 ? Log.ERROR : level == 2 ? Log.WARN : level <= 4 ? Log.INFO : Log.DEBUG;
        Log.println(priority, TAG, String.format(Locale.US, fmt, args));
    }
}
