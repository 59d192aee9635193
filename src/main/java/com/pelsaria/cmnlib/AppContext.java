package com.pelsaria.cmnlib;

import android.content.Context;

import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.cmnlib.sg.SgMgr;

/**
 * Application context: the managers and values that the app's parts share.
 */
public class AppContext {
    /** Android application context */
    public Context androidContext = null;
    /** settings (SG) */
    public SgMgr sgMgr = null;
    /** log manager */
    public LogMgr logMgr = null;
    /** user-agent header of the app's HTTP requests */
    public String userAgent = null;
    /** FeliCa IDm (hex) */
    public String idm = null;
}
