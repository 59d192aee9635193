/*
 * Checks ControlFunctionLibrary's rules for initialize and its version-up check, each test on a
 * fresh ControlFixture. The version test writes a properties file into a temporary folder and
 * points the server at it through the stubserver.data system property. It then starts the server
 * on the port the fixture's context already uses, so the library keeps its address while the
 * answers change. tearDown clears the property so later tests get the server's default data.
 */
package com.pelsaria.mfmctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelsaria.mfc.Felica;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * ControlFunctionLibrary's initialize and its version-up check against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlLibraryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final ControlFixture f = new ControlFixture();

    @Before
    public void setUp() throws Exception {
        f.setUp();
    }

    @After
    public void tearDown() {
        f.tearDown();
        // Without this, the next test's server would still read this test's temporary file.
        System.clearProperty("stubserver.data");
    }

    @Test
    public void initializeRunsOnceAndReportsAnUnreadableChip() throws Exception {
        // the fixture's initialize completed; a second one and work after deinitialize are refused
        assertErrorId(4, new Call() {
            public void run() throws Exception {
                f.cfl.initialize(f.context, new InitializeApplicationListener() {
                    public void onComplete() {
                    }

                    public void onError(String errId) {
                    }
                });
            }
        });
        // After deinitialize, starting a job is refused with the same error id.
        f.cfl.deinitialize();
        assertErrorId(4, new Call() {
            public void run() throws Exception {
                f.cfl.startVersionUpCheck(new VersionRecorder());
            }
        });

        // A chip resource that cannot be found makes initialize report error through the listener;
        // it does not throw.
        Felica.setChipResource("/felica/no-such-chip.json");
        assertEquals("error", f.initialize());

        Felica.setChipResource(null);
        // Deinitialize between attempts, then initialize completes again on the default chip.
        f.cfl.deinitialize();
        assertEquals("complete", f.initialize());
    }

    @Test
    public void versionUpAnswersAndTheOfflineCount() throws Exception {
        // the server allows 2 checks without it inside its 1440-minute interval
        File data = tmp.newFolder("data");
        // Latest and minimum both equal this app's version, so the first answer is no upgrade.
        writeVersionUp(data, "1.0.0", "1.0.0");
        System.setProperty("stubserver.data", data.getPath());
        // Starting on the fixture's current port with the property now set makes the server answer
        // from the written file.
        int port = StubServer.start(StubServer.port());

        assertEquals("complete NO_UPGRADE", versionUpCheck());

        // inside the interval the check needs no server, until the count passes the limit
        StubServer.stop();
        // Two offline checks pass because offlineCheckMaxCount is 2; the third exceeds the count.
        // It fails with a network error whose cancelable flag prints as exit=true.
        assertEquals("complete NO_UPGRADE", versionUpCheck());
        assertEquals("complete NO_UPGRADE", versionUpCheck());
        assertEquals("error ERROR_NETWROK_ACCESS exit=true", versionUpCheck());

        // this app is 1.0.0: below the latest version it may update, below the minimum it must
        writeVersionUp(data, "1.1.0", "1.0.0");
        StubServer.start(port);
        // Latest 1.1.0 is above 1.0.0 while the minimum is not, so the upgrade is optional. The
        // rewritten file takes effect on the next check without restarting the server.
        assertEquals("complete UPGRADE_AVAILABLE_OPTIONAL", versionUpCheck());
        writeVersionUp(data, "2.0.0", "2.0.0");
        // The minimum 2.0.0 is now above 1.0.0, so the upgrade is forced.
        assertEquals("complete UPGRADE_AVAILABLE_FORCE", versionUpCheck());
    }

    /**
     * Waits up to 30 seconds for either callback and returns its text.
     */
    private String versionUpCheck() throws Exception {
        VersionRecorder r = new VersionRecorder();
        f.cfl.startVersionUpCheck(r);
        assertTrue(r.done.await(30, TimeUnit.SECONDS));
        return r.result;
    }

    private static void writeVersionUp(File dir, String latest, String min) throws IOException {
        FileOutputStream out = new FileOutputStream(new File(dir, "versionup.properties"));
        try {
            // The offline count and interval written here are what the offline part of the test
            // relies on.
            out.write(("offlineCheckMaxCount=2\nofflineCheckInterval=1440\nlatestVersion=" + latest
                + "\nminVersion=" + min + "\nmode=0\n").getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    private interface Call {
        void run() throws Exception;
    }

    /**
     * Fails if the call returns normally. Exceptions of any other type pass through and fail the
     * test as errors.
     */
    private static void assertErrorId(int id, Call call) throws Exception {
        try {
            call.run();
            fail("no exception");
        } catch (ControlFunctionLibraryException e) {
            assertEquals(id, e.getErrorId());
        }
    }

    private static class VersionRecorder implements VersionUpCheckListener {

        final CountDownLatch done = new CountDownLatch(1);

        volatile String result;

        public void onComplete(CompleteCode completeCode) {
            result = "complete " + completeCode;
            done.countDown();
        }

        public void onError(ErrorCode errorCode, String errorMessage, boolean cancelable) {
            // The cancelable flag is printed under the name exit.
            result = "error " + errorCode + " exit=" + cancelable;
            done.countDown();
        }
    }
}
