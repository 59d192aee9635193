/*
 * Fetches two RSS update dates one after the other on its own thread, then reports both together
 * in one RssUpdateDates. Cancellation is a flag guarded by the object's monitor. setCancel sets
 * it, drops the listener and cancels the network access. run and getUpdateDate check it under the
 * same lock before each fetch and before delivery.
 */
package com.pelsaria.mfmctrl;

import com.pelsaria.cmnctrl.net.NetworkAccess;
import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.mfmctrl.data.RssUpdateDates;
import com.pelsaria.mfmctrl.net.MfmDataParser;
import com.pelsaria.mfmlib.MfmAppContext;

/**
 * Reads the latest date of the portal site's and the value site's RSS. A site that fails gives a
 * null date; the listener is always called unless cancelled.
 */
public class GetRssUpdateDatesThread extends Thread implements FunctionCodeInterface {

    private MfmAppContext _context;

    private GetRssUpdateDatesListener _listener;

    private NetworkAccess _na;

    /**
     * Written and read only inside blocks synchronized on this, so the lock also makes the change
     * visible across threads.
     */
    private boolean _cancel = false;

    public GetRssUpdateDatesThread(MfmAppContext context, GetRssUpdateDatesListener listener) {
        _context = context;
        _listener = listener;
        _na = new NetworkAccess(context);
    }

    @Override
    public void run() {
        String portal = this.getUpdateDate(MfmDataParser.SITE_KIND_PORTAL);
        // If a cancel arrives after the portal fetch, this call returns null at once without
        // connecting.
        String otoku = this.getUpdateDate(MfmDataParser.SITE_KIND_OTOKU);

        // Shares the lock with setCancel: nothing is delivered after a cancel.
        synchronized (this) {
            try {
                if (!_cancel) {
                    _listener.completionRssUpdate(new RssUpdateDates(portal, otoku));
                }
            } catch (Exception e) {
                _context.logMgr.out(LogMgr.CatExp.WAR, this, e);
            }
            // Cleared so the listener is not held after the thread ends, whether or not it was
            // called.
            _listener = null;
        }
    }

    /**
     * Returns null on cancel or on any network or parse exception, and the exception is logged as
     * a warning.
     */
    private String getUpdateDate(String siteKind) {
        try {
            synchronized (this) {
                if (_cancel) {
                    return null;
                }
            }

            MfmDataParser mdp = new MfmDataParser(_context);

            return mdp.parseRssUpdateDate(_na.connect(mdp.createRssUpdateDate(siteKind)));
        } catch (Exception e) {
            _context.logMgr.out(LogMgr.CatExp.WAR, this, e);

            return null;
        }
    }

    /**
     * Because run calls the listener while holding this lock, setCancel waits until a delivery in
     * progress returns; once setCancel returns, no callback follows.
     */
    public synchronized void setCancel() {
        _cancel = true;
        _listener = null;
        _na.cancel();
    }

    public int getClassCode() {
        return 26;
    }

    public int getFunctionCode() {
        return 17;
    }
}
