/*
 * Checks UICC service listing and payment-card switching through MfmGpasAccess against
 * SimulatedUicc, which loads a card description file. setUp selects the default card, loads the
 * settings manager and replaces the MfmGpasAccess singleton so each test gets one bound to its own
 * context. initializeGpas must complete before openUiccSession succeeds, and sessions are opened
 * and closed around each group of reads.
 */
package com.pelsaria.mfmctrl.gpas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelsaria.mfmlib.MfmAppContext;
import com.pelsaria.mfmlib.log.MfmLogMgr;
import com.pelsaria.mfmlib.sg.MfmSgMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simalliance.openmobileapi.SimulatedUicc;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The UICC path through MfmGpasAccess, gpaslib and the Open Mobile API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MfmGpasAccessTest {

    private MfmGpasAccess access;

    @Before
    public void setUp() throws Exception {
        // Chosen before the access exists; a test may switch files later but must do so before
        // initialize.
        SimulatedUicc.use(SimulatedUicc.DEFAULT_FILE);
        MfmAppContext context = new MfmAppContext();
        context.androidContext = RuntimeEnvironment.getApplication();
        context.sgMgr = new MfmSgMgr(context);
        context.sgMgr.loadSg();
        context.logMgr = new MfmLogMgr(context);
        // Drops any instance left by an earlier test, so getInstance builds one on this context.
        MfmGpasAccess.deleteInstance();
        access = MfmGpasAccess.getInstance(context);
    }

    @After
    public void tearDown() {
        // Deinitializes before dropping the singleton, undoing setUp in reverse.
        access.deinitializeGpas();
        MfmGpasAccess.deleteInstance();
    }

    /**
     * Blocks until initializeGpas reports completion, failing the test if that takes more than 10
     * seconds.
     */
    private void initialize() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        access.initializeGpas(new GpasGetFactoryListener() {
            @Override
            public void notifyComplete() {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void listsServicesAndActivatesOnePaymentCardExclusively() throws Exception {
        initialize();
        access.openUiccSession();
        // All three AIDs the card holds, payment or not; getPaymentAidList keeps only two and
        // marks which one is active.
        assertEquals(Arrays.asList("F000000000000001", "F0000000000002", "F0000000000101"),
            access.getAidList());
        assertEquals("[PaymentData[F000000000000001,true], PaymentData[F0000000000002,false]]",
            access.getPaymentAidList().toString());

        // Given in lower case yet matched to F0000000000002; enabling it clears the flag on the
        // previously active card, so only one is true.
        access.enablePaymentService("f0000000000002");
        assertEquals("[PaymentData[F000000000000001,false], PaymentData[F0000000000002,true]]",
            access.getPaymentAidList().toString());

        // only a payment service can be the active card: GPAS ID 12, type 25
        try {
            access.enablePaymentService("F0000000000101");
            fail();
        } catch (GpasAccessException e) {
            assertEquals(GpasAccessException.TYPE_GPAS_ACCESS_ERROR, e.getErrorId());
            assertEquals("0C19", e.getGpasErrorInfo());
        }
        access.closeUiccSession();

        // the card keeps the change for the next session
        access.openUiccSession();
        // A new session reads the state back from the card, so the switch was not held only inside
        // the access.
        assertEquals("[PaymentData[F000000000000001,false], PaymentData[F0000000000002,true]]",
            access.getPaymentAidList().toString());
        access.closeUiccSession();
    }

    @Test
    public void uninitialisedUiccGivesErrorIdZero() throws Exception {
        // no session before initialization
        try {
            // initialize has not run in this test, so opening a session fails with the generic
            // access error, not the uninitialized-card one.
            access.openUiccSession();
            fail();
        } catch (GpasAccessException e) {
            assertEquals(GpasAccessException.TYPE_GPAS_ACCESS_ERROR, e.getErrorId());
        }

        // Switched before initialize so the next session opens on this card.
        SimulatedUicc.use("omapi/uicc_uninitialised.json");
        initialize();
        try {
            access.openUiccSession();
            fail();
        } catch (GpasAccessException e) {
            assertEquals(GpasAccessException.TYPE_UICC_UNINITIALIZE, e.getErrorId());
            // The GPAS error type reported alongside for this card is 8.
            assertEquals(8, e.getGpasErrorType());
        }
    }
}
