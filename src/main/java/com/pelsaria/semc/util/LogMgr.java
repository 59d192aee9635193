package com.pelsaria.semc.util;

import android.util.Log;

/**
 * Logger of the semc module: writes to logcat.
 */
public class LogMgr {

    private static final String TAG = "SEMC";

    private LogMgr() {
    }

    /**
     * @param level log level (1 error ... 8 trace)
     * @param msg message
     */
    public static void log(int level, String msg) {
        Log.println(priority(level), TAG, msg);
    }

    /** Log level to logcat priority: 1 error, 2 warning, 3-4 info, 5 and above debug. */
    static int priority(int level) {
        if (level <= 1) {
            return Log.ERROR;
        } else if (level == 2) {
            return Log.WARN;
        } else if (level <= 4) {
            return Log.INFO;
        }
        return Log.DEBUG;
    }
}
