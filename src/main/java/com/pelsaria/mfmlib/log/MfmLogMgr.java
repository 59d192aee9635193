package com.pelsaria.mfmlib.log;

import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.mfmlib.MfmAppContext;

/**
 * The app's log manager. The error report and its upload live in LogMgr.
 */
public class MfmLogMgr extends LogMgr {

    public MfmLogMgr(MfmAppContext context) {
        super(context);
    }
}
