/*
 * Sends a site access check built from the given item on its own thread, through a NetworkAccess
 * created without a listener. Any exception is logged as a warning and dropped. setCancel cancels
 * that same NetworkAccess, which is made in the constructor so that it exists before run starts.
 */
package com.pelsaria.mfmctrl;

import com.pelsaria.cmnctrl.net.NetworkAccess;
import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.mfmctrl.data.SiteAccessItem;
import com.pelsaria.mfmctrl.net.MfmDataParser;
import com.pelsaria.mfmlib.MfmAppContext;

/**
 * Reports a bookmark launch to the server. The answer is not used, and a failure is only logged.
 */
public class SiteAccessThread extends Thread implements FunctionCodeInterface {

    private MfmAppContext _context;

    private SiteAccessItem _item;

    private NetworkAccess _na;

    public SiteAccessThread(MfmAppContext context, SiteAccessItem item) {
        _context = context;
        _item = item;
        _na = new NetworkAccess(context);
    }

    @Override
    public void run() {
        try {
            MfmDataParser mdp = new MfmDataParser(_context);

            _na.connect(mdp.createSiteAccessCheck(_item));
        } catch (Exception e) {
            // Catches every Exception, including network and request-building failures, so the
            // thread ends quietly after logging.
            _context.logMgr.out(LogMgr.CatExp.WAR, this, e);
        }
    }

    public void setCancel() {
        _na.cancel();
    }

    public int getClassCode() {
        return 25;
    }

    public int getFunctionCode() {
        return 17;
    }
}
