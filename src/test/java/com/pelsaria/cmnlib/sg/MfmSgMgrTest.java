/*
 * Checks that MfmSgMgr answers lookups before and after loadSg, and that each listed id returns
 * the class its callers cast it to. It also checks the typed getters and the system code list, and
 * that an unknown id raises SgMgrException.
 */
package com.pelsaria.cmnlib.sg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelsaria.mfm.main.R;
import com.pelsaria.mfmlib.MfmAppContext;
import com.pelsaria.mfmlib.sg.MfmSgMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MfmSgMgrTest {

    /**
     * The value for each id in this list must be an Integer; for the next list it must be a
     * String.
     */
    private static final int[] INTEGER_IDS = {16, 18, 20, 29, 30, 48, 49, 50, 56, 57, 72, 73, 126, 127, 128,
            201, 202, 16777227, 16777346};
    private static final int[] STRING_IDS = {15, 17, 19, 32, 33, 38, 65, 66, 100, 101, 102, 103, 104, 105,
            106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 120, 121, 122, 123, 124, 125,
            132, 133, 134, 138, 139, 200, 16777228, 16777240, 16777250, 16777251, 16777253, 16777345};

    private MfmSgMgr newSgMgr() {
        MfmAppContext ctx = new MfmAppContext();
        ctx.androidContext = RuntimeEnvironment.getApplication();
        return new MfmSgMgr(ctx);
    }

    /** Works without loadSg; each id has the class its callers cast to; 131 is absent. */
    @Test
    public void typedLookupsAndMissingId() throws Exception {
        MfmSgMgr sg = newSgMgr();
        // This lookup is made before loadSg, so it must succeed without loading first.
        assertEquals("http://127.0.0.1:18080/api/identify", sg.getSgValue(15));
        sg.loadSg();
        for (int id : INTEGER_IDS) {
            assertTrue("id " + id, sg.getSgValue(id) instanceof Integer);
        }
        for (int id : STRING_IDS) {
            assertTrue("id " + id, sg.getSgValue(id) instanceof String);
        }
        // parseInt throws NumberFormatException unless the value is a decimal string, which fails
        // the test.
        Integer.parseInt(sg.getOfflineCheckInterval());
        Integer.parseInt(sg.getImageReadTimeOut());
        assertEquals("SV", sg.getFeliCaServicePrefix());
        assertEquals("UV", sg.getUiccServicePrefix());
        assertNotNull(sg.getRwP2PServicePrefix());

        int[] codes = sg.getFeliCaSysCodeList();
        assertEquals(0xFE00, codes[0]);
        // The number of system codes equals the length of the text_list_001 string array.
        assertEquals(RuntimeEnvironment.getApplication().getResources()
                .getStringArray(R.array.text_list_001).length, codes.length);

        try {
            // 131 is not defined, so the lookup must throw. The exception carries an identifier
            // code.
            sg.getSgValue(131);
            fail();
        } catch (SgMgrException e) {
            assertNotNull(e.getErrIdentifierCode());
        }
    }
}
