/*
 * Checks that an error report already queued for sending still reaches the stub server when
 * deleteErrReport runs right after sendErrReport starts. The listener's arguments and the server's
 * received reports are both checked.
 */
package com.pelsaria.cmnlib.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelsaria.mfmctrl.net.StubServerContext;
import com.pelsaria.mfmlib.MfmAppContext;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The kept error report reaches the server even when it is deleted right after the send starts. */
@RunWith(RobolectricTestRunner.class)
public class ErrReportUploadTest {

    @After
    public void tearDown() {
        // The server is stopped after each test so the next start can bind a fresh port.
        StubServer.stop();
    }

    @Test
    public void sendThenDelete() throws Exception {
        // start(0) returns the port chosen by the server, and the context is pointed at it.
        MfmAppContext ctx = StubServerContext.create(StubServer.start(0));
        // An ERR entry is written so that there is a stored report to send.
        ctx.logMgr.out(LogMgr.CatExp.ERR, null, new IllegalStateException("report me"));
        // The one-element arrays let the anonymous listener hand back its results. -1 and "unset"
        // remain if finished never runs.
        final int[] result = {-1};
        final String[] errId = {"unset"};
        final CountDownLatch done = new CountDownLatch(1);
        ctx.logMgr.sendErrReport(new LogMgrEventListener() {
            @Override
            public void finished(int r, String id) {
                result[0] = r;
                errId[0] = id;
                done.countDown();
            }
        });
        ctx.logMgr.deleteErrReport();
        // A false result means finished was not called within 10 s.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(0, result[0]);
        // A successful send reports 0 with a null id.
        assertNull(errId[0]);
        List<String> got = StubServer.errReports();
        // Exactly one report arrived, and it holds the exception's message.
        assertEquals(1, got.size());
        assertTrue(got.get(0).contains("report me"));
    }
}
