/*
 * Checks how LogMgr builds error identifier codes from a source's function and class codes and
 * from the exception type. It also checks that out writes the code into an exception that has
 * none, and that ERR entries are kept and read back by a later LogMgr on the same application.
 */
package com.pelsaria.cmnlib.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelsaria.cmnlib.AppContext;
import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnlib.sg.SgMgrException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogMgrIdentifierTest {

    /**
     * These fixed codes make the expected strings below predictable.
     */
    private static final FunctionCodeInterface SRC = new FunctionCodeInterface() {
        public int getClassCode() {
            return 33;
        }

        public int getFunctionCode() {
            return 0x10;
        }
    };

    private LogMgr newLogMgr() {
        AppContext ctx = new AppContext();
        ctx.androidContext = RuntimeEnvironment.getApplication();
        return new LogMgr(ctx);
    }

    /** The code names function, class and exception; out stores it in an exception without one. */
    @Test
    public void identifierCodes() {
        // Worked example: function code 0x10 gives "10", class code 33 is 0x21 and gives "0021",
        // and SgMgrException gives "0102".
        assertEquals("10-0021-0102", LogMgr.getErrIdentifierCode(null, SRC, new SgMgrException("x")));
        // A plain RuntimeException gives "0000" for the exception part.
        assertEquals("10-0021-0000", LogMgr.getErrIdentifierCode(null, SRC, new RuntimeException()));
        // With no source and no exception every part is zero.
        assertEquals("00-0000-0000", LogMgr.getErrIdentifierCode(null, null, null));

        LogMgr log = newLogMgr();
        SgMgrException fresh = new SgMgrException("fresh");
        // out returns the code and also stores it in an exception that had none.
        assertEquals("10-0021-0102", log.out(LogMgr.CatExp.WAR, SRC, fresh));
        assertEquals("10-0021-0102", fresh.getErrIdentifierCode());
        SgMgrException coded = new SgMgrException("coded");
        coded.setErrIdentifierCode("OLD");
        // An exception that already carries a code keeps it; out does not overwrite it.
        log.out(LogMgr.CatExp.WAR, SRC, coded);
        assertEquals("OLD", coded.getErrIdentifierCode());
    }

    /** ERR entries (not WAR) are kept, and a later start-up check reads them back. */
    @Test
    public void errEntriesAreKeptForTheReport() {
        LogMgr log = newLogMgr();
        log.out(LogMgr.CatExp.WAR, SRC, new RuntimeException("warn"));
        String code = log.out(LogMgr.CatExp.ERR, SRC, new RuntimeException("boom"));
        // Of the two entries only the ERR one is kept, so the size is 1.
        assertEquals(1, log.errReport.size());

        // A second LogMgr on the same application sees the entry the first one wrote. With false
        // its report stays empty; with true it holds that single entry.
        LogMgr next = newLogMgr();
        next.validateErrReport(false);
        assertEquals(0, next.errReport.size());
        next.validateErrReport(true);
        assertEquals(1, next.errReport.size());
        // The stored entry contains the returned code followed by " ERR".
        assertTrue(next.errReport.get(0).contains(code + " ERR"));
    }
}
