/*
 * Sets up the balance reader for one service: the constructor adds one block (service code 0x1317,
 * block 0) to the list given to the base class, and fixed class and function codes are reported.
 */
package com.pelsaria.mfmctrl.chip;

import com.pelsaria.mfc.Block;
import com.pelsaria.mfc.BlockList;

public class EdyBalanceReader extends BalanceReader {
    // サービスID
    public static final String SERVICE_ID = "SV000013";

    private static final int SERVICE_CODE = 0x1317; // 4887
    private static final int BLOCK_NO = 0;

    public EdyBalanceReader() {
        super(SERVICE_ID, new BlockList());
        this.serviceId = SERVICE_ID;

        blocklist.add(new Block(SERVICE_CODE, BLOCK_NO));
    }

    @Override
    public int getClassCode() {
        return 0x03;
    }

    @Override
    public int getFunctionCode() {
        return 0x13;
    }
}
