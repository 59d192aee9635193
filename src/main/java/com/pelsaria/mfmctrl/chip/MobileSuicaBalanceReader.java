/*
 * Reads a balance from system 0003: the constructor registers block 0 of service 090F and sets
 * systemCode, and getBalance decodes the balance from data[0] once checkDataExist has returned.
 */
package com.pelsaria.mfmctrl.chip;

import com.pelsaria.mfc.Block;
import com.pelsaria.mfc.BlockList;
import com.pelsaria.mfmctrl.data.BalanceReadResult;

public class MobileSuicaBalanceReader extends BalanceReader {
    // サービスID
    public static final String SERVICE_ID = "SV000027";

    // History service of system 0003. Block 0 is the newest entry; its bytes 10 and 11 hold the
    // balance after that use, little endian.
    private static final int SYSTEM_CODE = 0x0003;
    private static final int SERVICE_CODE = 0x090F;
    private static final int BLOCK_NO = 0;

    public MobileSuicaBalanceReader() {
        super(SERVICE_ID, new BlockList());
        this.systemCode = SYSTEM_CODE;

        blocklist.add(new Block(SERVICE_CODE, BLOCK_NO));
    }

    @Override
    public BalanceReadResult getBalance() throws FelicaReaderException {
        checkDataExist();

        // Both numeric constructor arguments are -1; only balanceValue is then filled in, from the
        // read block.
        BalanceReadResult brr = new BalanceReadResult(serviceId, -1L, -1L);
        brr.balanceValue = littleEndian(getByteData(data[0]), 10, 2);

        return brr;
    }

    @Override
    public int getClassCode() {
        return 0x04;
    }

    @Override
    public int getFunctionCode() {
        return 0x13;
    }
}
