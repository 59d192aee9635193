/*
 * Builds an MfmAppContext whose settings manager rewrites the fixed server address to the port the
 * stub server was started on.
 */
package com.pelsaria.mfmctrl.net;

import com.pelsaria.cmnlib.sg.SgMgrException;
import com.pelsaria.mfmlib.MfmAppContext;
import com.pelsaria.mfmlib.log.MfmLogMgr;
import com.pelsaria.mfmlib.sg.MfmSgMgr;

import org.robolectric.RuntimeEnvironment;

/**
 * An app context whose server URLs point at the in-process server replacement on its own port.
 */
public final class StubServerContext {

    private StubServerContext() {
    }

    public static MfmAppContext create(final int port) {
        MfmAppContext ctx = new MfmAppContext();
        ctx.androidContext = RuntimeEnvironment.getApplication();
        ctx.sgMgr = new MfmSgMgr(ctx) {
            @Override
            public Object getSgValue(int id) throws SgMgrException {
                Object v = super.getSgValue(id);
                return v instanceof String ? ((String) v).replace("127.0.0.1:18080", "127.0.0.1:" + port) : v;
            }
        };
        ctx.logMgr = new MfmLogMgr(ctx);
        ctx.userAgent = "test-agent";
        return ctx;
    }
}
