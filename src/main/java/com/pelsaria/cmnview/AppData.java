/*
 * Holds application-wide fields in a single lazily created instance that is shared through the
 * synchronized getInstance.
 */
package com.pelsaria.cmnview;

import com.pelsaria.cmnlib.AppContext;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.mfm.MfmAppData;

import java.util.Locale;

/**
 * Process-wide application data. The one instance is the application's subclass, MfmAppData.
 */
public class AppData {

    private static AppData instance = null;

    public AppContext appContext = null;

    public LogMgr logMgr = null;

    public Locale locale = null;

    public boolean applicationDisabled = false;

    @SuppressWarnings("unchecked")
    public static synchronized <T extends AppData> T getInstance() {
        if (instance == null) {
            // Always creates MfmAppData, so the first caller creates the instance and every later
            // call returns that same object.
            instance = new MfmAppData();
        }
        // The cast is unchecked, so asking for a type that MfmAppData is not fails with a
        // ClassCastException at the call site.
        return (T) instance;
    }
}
