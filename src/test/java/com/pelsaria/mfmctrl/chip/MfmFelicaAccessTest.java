/*
 * Runs the chip access layer end to end under Robolectric. Each test points Felica at a chip
 * description file, binds through BindFelica, and opens uses with MfmFelicaAccess to read issue
 * state, balances, block counts, area lists and SAS blocks, or to check the error a failing chip
 * description produces. The order is bindChip, then felicaUseStart through start, then the reads.
 * Every access is kept in one list so each use can be ended before a rebind and at teardown.
 */
package com.pelsaria.mfmctrl.chip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Process;

import com.pelsaria.cmnctrl.chip.BindFelica;
import com.pelsaria.cmnctrl.chip.BindFelicaListener;
import com.pelsaria.cmnctrl.chip.FelicaAccessException;
import com.pelsaria.cmnctrl.data.IssueStateData;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.mfc.Felica;
import com.pelsaria.mfmctrl.FeliCaAccessListenerImplementation;
import com.pelsaria.mfmctrl.FeliCaAccessListenerImplementation.Code;
import com.pelsaria.mfmctrl.data.AreaBlockCntInfoData;
import com.pelsaria.mfmctrl.data.AreaItemFelica;
import com.pelsaria.mfmctrl.data.BalanceReadResult;
import com.pelsaria.mfmctrl.data.SasReadItem;
import com.pelsaria.mfmctrl.data.SystemBlockCntInfoData;
import com.pelsaria.mfmlib.MfmAppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The FeliCa chip path: BindFelica, MfmFelicaAccess and the readers over the stand-in chip
 * (chip files in src/test/resources/felica).
 */
@RunWith(RobolectricTestRunner.class)
public class MfmFelicaAccessTest {

    /**
     * Shared by every bind and access; setUp gives it the application context and a log manager
     * before any test uses it.
     */
    private MfmAppContext context;

    /**
     * The current binding: null until the first bindChip, replaced on each later one, and unbound
     * at teardown.
     */
    private BindFelica bind;

    /**
     * Every access a test creates, so endAll can end each use before the chip is rebound and after
     * the test.
     */
    private final List<MfmFelicaAccess> accesses = new ArrayList<MfmFelicaAccess>();

    @Before
    public void setUp() {
        context = new MfmAppContext();
        context.androidContext = RuntimeEnvironment.getApplication();
        context.logMgr = new LogMgr(context);
    }

    /**
     * Ends uses before unbinding, the same order bindChip follows, then clears the static chip
     * resource so it does not carry over into the next test.
     */
    @After
    public void tearDown() {
        endAll();
        if (bind != null) {
            bind.unbindFelica();
        }
        Felica.setChipResource(null);
    }

    /**
     * Calls felicaUseEnd on every access created so far, including ones a test has already ended.
     */
    private void endAll() {
        for (MfmFelicaAccess a : accesses) {
            a.felicaUseEnd();
        }
    }

    /**
     * Ends the uses so far and binds to the stand-in holding the given chip file; returns "ok" or
     * the error code of a failure.
     */
    private String bindChip(String file) {
        endAll();
        Felica.setChipResource("/felica/" + file);
        if (bind != null) {
            bind.unbindFelica();
        }
        // One-element array so the anonymous listener can hand back its answer; it stays null if
        // neither callback runs.
        final String[] result = new String[1];
        bind = new BindFelica(context);
        bind.bindFelica(new BindFelicaListener() {
            public void notifySucceeded() {
                result[0] = "ok";
            }

            public void notifyFailed(String errIdentifierCode) {
                result[0] = errIdentifierCode;
            }
        });
        // Runs the main looper's queued work so the bind callback has fired before result is read;
        // the method has no other wait.
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    /**
     * Creates an access on the shared context and records it for endAll.
     */
    private MfmFelicaAccess access() {
        MfmFelicaAccess a = new MfmFelicaAccess(context);
        accesses.add(a);
        return a;
    }

    /**
     * Starts a use with a fresh listener and returns the Result that listener's stop() yields; in
     * these tests its code is FINISH or ERROR.
     */
    private FeliCaAccessListenerImplementation.Result start(MfmFelicaAccess a) throws Exception {
        FeliCaAccessListenerImplementation impl = new FeliCaAccessListenerImplementation();
        a.felicaUseStart(impl);
        return impl.stop();
    }

    @Test
    public void issueStateAndBalances() throws Exception {
        assertEquals("ok", bindChip("chip.json"));
        MfmFelicaAccess a = access();
        // initializeBalance comes before the use starts; the balance list is read only after
        // readBalanceInfo and felicaUseEnd.
        a.initializeBalance();
        assertEquals(Code.FINISH, start(a).code);

        IssueStateData state = a.getIssueStateResult();
        assertEquals("01140000AABBCCDD", state.idmData);
        assertEquals("0120", state.icCode);
        assertTrue(state.issueStateResult);

        a.readBalanceInfo();
        a.felicaUseEnd();
        List<BalanceReadResult> list = a.getBalanceInfoList();
        // Each entry prints as service ID and two numbers; only the first has an empty ID and a
        // last number other than -1.
        assertEquals("[BalanceReadResult[, 5000, 10000], BalanceReadResult[SV000011, 0, -1], "
                + "BalanceReadResult[SV000013, 1000, -1], BalanceReadResult[SV000027, 1337, -1], "
                + "BalanceReadResult[SV000075, 99999, -1]]", list.toString());

        // not issued; only the Edy purse is on this chip, the other readers are left out
        assertEquals("ok", bindChip("unissued.json"));
        a = access();
        a.initializeBalance();
        assertEquals(Code.FINISH, start(a).code);
        state = a.getIssueStateResult();
        assertEquals("0114000000000002", state.idmData);
        assertFalse(state.issueStateResult);
        a.readBalanceInfo();
        a.felicaUseEnd();
        assertEquals("[BalanceReadResult[SV000013, 5, -1]]", a.getBalanceInfoList().toString());
    }

    @Test
    public void blockCounts() throws Exception {
        bindChip("chip.json");
        MfmFelicaAccess a = access();
        // Without initializeBalance the use still finishes and block counts can be read.
        assertEquals(Code.FINISH, start(a).code);

        List<SystemBlockCntInfoData> systems = a.getSysAreaUseCondInfo();
        // The chip file describes two systems; the first has 50 used and 150 free blocks.
        assertEquals(2, systems.size());
        assertEquals(0xFE00, systems.get(0).systemCode);
        assertEquals(9, systems.get(0).systemNum);
        assertEquals(50, systems.get(0).usedBlocks);
        assertEquals(150, systems.get(0).freeBlocks);
        assertEquals(0x0003, systems.get(1).systemCode);
        assertEquals(70, systems.get(1).freeBlocks);

        // Sums over both named areas of system FE00: 11 used and 5 free blocks in total.
        AreaBlockCntInfoData areas = a.getAreaUseCondInfo("FE00", new String[] {"1300133F", "2A002A3F"});
        assertEquals(2, areas.systemNum);
        assertEquals(11, areas.totalUsedBlocks);
        assertEquals(5, areas.totalFreeBlocks);

        // an area or system not on the chip, or a malformed code, is an invalid parameter
        String[][] bad = {{"FE00", "68006BFF"}, {"8008", "1300133F"}, {"FE0", "1300133F"}, {"FE00", "1300"}};
        for (String[] b : bad) {
            try {
                a.getAreaUseCondInfo(b[0], new String[] {b[1]});
                // Reached only when no exception is thrown; the message names the failing
                // system:area pair.
                fail(b[0] + ":" + b[1]);
            } catch (FelicaAccessException e) {
                assertEquals(FelicaAccessException.ID_INVALID_PARAMETER, e.getErrorId());
                // Besides the invalid-parameter ID, each rejection carries an error identifier
                // code.
                assertNotNull(e.getErrIdentifierCode());
            }
        }
    }

    @Test
    public void areaListAndSas() throws Exception {
        bindChip("chip.json");
        MfmFelicaAccess a = access();
        assertEquals(Code.FINISH, start(a).code);

        List<String> areas = new ArrayList<String>();
        for (AreaItemFelica item : a.getChipAreaList()) {
            // Each area is flattened to system:area:privacy flag so the whole list compares as one
            // string.
            areas.add(item.systemCode + ":" + item.areaCode + ":" + item.isPrivacy);
        }
        assertEquals("[FE00:1300133F:false, FE00:2A002A3F:true, 0003:18001FFF:false]", areas.toString());

        // block 0 holds four entries (one repeated under another name); block 1 is not on the chip
        SasReader sas = FelicaReaderFactory.createSasReader();
        // readSasInfo fills the reader passed in; the results are read back from that reader, not
        // from the access.
        a.readSasInfo(sas);
        List<String> items = new ArrayList<String>();
        for (SasReadItem item : sas.getSasReadResultList()) {
            items.add(item.hexData + "/" + item.blockName);
        }
        assertEquals("[00750001/SAS01, 01020001/SAS02, 00750001/SAS03, 00000000/SAS04]", items.toString());
    }

    @Test
    public void errors() throws Exception {
        // use start: each middleware answer becomes the error type the callers map
        String[] files = {"inuse.json", "locked.json", "permission.json", "timeout.json", "error.json"};
        // Parallel to files: the expected errorType for the file at the same index, e.g.
        // locked.json gives 1 and error.json gives 5.
        int[] types = {0, 1, 3, 4, 5};
        for (int i = 0; i < files.length; i++) {
            bindChip(files[i]);
            FeliCaAccessListenerImplementation.Result r = start(access());
            assertEquals(files[i], Code.ERROR, r.code);
            assertEquals(files[i], types[i], r.errorType);
            assertNotNull(files[i], r.felicaErrInfo);
            // Only the in-use answer at index 0 reports another process's ID, 4321, and comes back
            // without an error identifier code; the others report 0 and carry one.
            assertEquals(files[i], i == 0 ? 4321 : 0, r.pId);
            assertEquals(files[i], i != 0, r.errorIdentifierCode != null);
        }

        // a second use in this process while the first holds the chip
        bindChip("chip.json");
        MfmFelicaAccess first = access();
        assertEquals(Code.FINISH, start(first).code);
        // first still holds the chip, so this start reports errorType 0, as inuse.json does, but
        // with this process's own ID.
        FeliCaAccessListenerImplementation.Result r = start(access());
        assertEquals(0, r.errorType);
        assertEquals(Process.myPid(), r.pId);
        first.felicaUseEnd();
        // Once first has ended, a new use starts again.
        assertEquals(Code.FINISH, start(access()).code);

        // chip calls after the use started: timeout 2, other error 3, with the middleware's details
        String[] accessFiles = {"access-timeout.json", "access-error.json"};
        // Parallel to accessFiles: access-timeout.json must raise ID_FELICA_TIMEOUT with
        // middleware error type 3, and access-error.json ID_MFC_OTHER_ERROR with type 9.
        int[] ids = {FelicaAccessException.ID_FELICA_TIMEOUT, FelicaAccessException.ID_MFC_OTHER_ERROR};
        for (int i = 0; i < accessFiles.length; i++) {
            bindChip(accessFiles[i]);
            MfmFelicaAccess a = access();
            assertEquals(Code.FINISH, start(a).code);
            try {
                // The use itself finishes; the failure only shows on the first chip read after it.
                a.getIssueStateResult();
                fail(accessFiles[i]);
            } catch (FelicaAccessException e) {
                assertEquals(ids[i], e.getErrorId());
                assertEquals(i == 0 ? 3 : 9, e.getFelicaErrInfo().errorType);
                assertNotNull(e.getErrIdentifierCode());
            }
        }

        // no middleware: the bind fails with an error code, and a use cannot start
        String failed = bindChip("missing.json");
        // bindChip returns the code passed to notifyFailed; non-null proves a callback ran.
        assertFalse("ok".equals(failed));
        assertNotNull(failed);
        bind.unbindFelica();
        try {
            // felicaUseStart throws here rather than reporting ERROR through the listener.
            start(access());
            fail();
        } catch (FelicaAccessException e) {
            assertEquals(FelicaAccessException.ID_MFC_OTHER_ERROR, e.getErrorId());
        }
    }
}
