/*
 * Extends AppContext with public mutable fields for API version strings, the current Activity and
 * a FelicaSysInfoMgr; the Activity and manager start as null.
 */
package com.pelsaria.mfmlib;

import android.app.Activity;

import com.pelsaria.cmnlib.AppContext;
import com.pelsaria.mfmlib.chip.FelicaSysInfoMgr;

/**
 * Application Context
 */
public class MfmAppContext extends AppContext {
    public String apiCodeVersion ;
    public String apiCodeBeta ;

    /**
     * Activityクラス
     */
    public Activity activeActivity = null;
    public FelicaSysInfoMgr felicaSysInfoMgr = null;
}
