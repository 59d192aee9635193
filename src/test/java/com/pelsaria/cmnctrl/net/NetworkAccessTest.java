/*
 * Drives NetworkAccess.connect against local sockets and checks the error id carried by
 * NetworkAccessException for three cases. A port with no listener gives 3, a server that accepts
 * but never answers gives 4, and a call cancelled from another thread gives 5. The cancelled
 * instance is reused to show that the cancellation lasts.
 */
package com.pelsaria.cmnctrl.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelsaria.mfmctrl.net.StubServerContext;
import com.pelsaria.mfmlib.MfmAppContext;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** NetworkAccess's error ids: 3 no connection, 4 no answer, 5 cancelled. */
@RunWith(RobolectricTestRunner.class)
public class NetworkAccessTest {

    private final MfmAppContext ctx = StubServerContext.create(18080);

    /**
     * Only the readTimeout argument varies between calls: 1000 for the refused port, 300 to reach
     * the answer timeout quickly, and 20000 so that only cancel can end the wait.
     */
    private static NetworkAccessRequestData get(int port, int readTimeout) {
        return new NetworkAccessRequestData("http://127.0.0.1:" + port + "/api/identify", "GET",
            new HashMap<String, String>(), 2000, readTimeout, "pt=1".getBytes());
    }

    /**
     * fail() throws AssertionError, which this catch does not take, so a connect that returns
     * fails the test. The -1 is never returned.
     */
    private static int errorIdOf(NetworkAccess na, NetworkAccessRequestData req) {
        try {
            na.connect(req);
            fail();
            return -1;
        } catch (NetworkAccessException e) {
            return e.getErrorId();
        }
    }

    @Test
    public void errorIds() throws Exception {
        int closedPort;
        // Binding to port 0 gets a free port, and closing the socket at once leaves a port with
        // nothing listening, so the connection is refused.
        ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closedPort = probe.getLocalPort();
        probe.close();
        NetworkAccess refused = new NetworkAccess(ctx);
        try {
            refused.connect(get(closedPort, 1000));
            fail();
        } catch (NetworkAccessException e) {
            assertEquals(3, e.getErrorId());
            assertNotNull(e.getErrIdentifierCode());
        }

        // a server that takes the connection and never answers
        ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        try {
            // The backlog of 5 lets the kernel accept the TCP connection even though accept is
            // never called. The request therefore connects, then waits out the 300 ms read
            // timeout, which gives id 4.
            assertEquals(4, errorIdOf(new NetworkAccess(ctx), get(silent.getLocalPort(), 300)));

            final NetworkAccess cancelled = new NetworkAccess(ctx);
            // The thread calls cancel about 300 ms after start, while connect is blocked on a
            // 20000 ms read timeout.
            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                    }
                    cancelled.cancel();
                }
            }.start();
            long start = System.currentTimeMillis();
            assertEquals(5, errorIdOf(cancelled, get(silent.getLocalPort(), 20000)));
            // Finishing well under 10 s shows that cancel ends the blocked wait instead of letting
            // the 20000 ms timeout run out.
            assertTrue(System.currentTimeMillis() - start < 10000);
            // No second cancel is issued, yet the same instance fails with 5 again, so the
            // cancelled state persists across calls.
            assertEquals(5, errorIdOf(cancelled, get(silent.getLocalPort(), 20000)));
        } finally {
            silent.close();
        }
    }
}
