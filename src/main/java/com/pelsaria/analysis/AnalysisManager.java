package com.pelsaria.analysis;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Records analysis stamps in the app's log (logcat tag "MfmStamp") while enabled.
 * Needs no set-up, is safe from any thread and never throws.
 */
public class AnalysisManager {

    /** logcat tag of the stamps */
    public static final String TAG = "MfmStamp";

    private static volatile boolean enabled = true;

    private AnalysisManager() {
    }

    /**
     * @param on false: record nothing until switched on again
     */
    public static void setEnabled(boolean on) {
        enabled = on;
    }

    /**
     * Records an event with its extra values.
     */
    public static void stamp(MfmStamp.Event event, Object... extra) {
        if (!enabled) {
            return;
        }
        try {
            StringBuilder sb = new StringBuilder(String.valueOf(event));
            if (extra != null) {
                for (Object o : extra) {
                    sb.append(' ').append(String.valueOf(o));
                }
            }
            Log.i(TAG, sb.toString());
        } catch (Throwable e) {
        }
    }

    private static void stampLifecycle(String what, Object owner) {
        if (!enabled) {
            return;
        }
        try {
            Log.i(TAG, what + " " + (owner == null ? "null" : owner.getClass().getName()));
        } catch (Throwable e) {
        }
    }

    public static void stampCreate(Activity activity) {
        stampLifecycle("CREATE", activity);
    }

    public static void stampStart(Activity activity) {
        stampLifecycle("START", activity);
    }

    public static void stampRestart(Activity activity) {
        stampLifecycle("RESTART", activity);
    }

    public static void stampResume(Activity activity) {
        stampLifecycle("RESUME", activity);
    }

    public static void stampPause(Activity activity) {
        stampLifecycle("PAUSE", activity);
    }

    public static void stampStop(Activity activity) {
        stampLifecycle("STOP", activity);
    }

    public static void stampDestroy(Activity activity) {
        stampLifecycle("DESTROY", activity);
    }

    /** A broadcast was received. */
    public static void stampReceive(Context context) {
        stampLifecycle("RECEIVE", context);
    }
}
