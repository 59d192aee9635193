package com.pelsaria.mfmctrl.chip;

import com.pelsaria.mfc.Block;
import com.pelsaria.mfc.BlockList;

public class WaonBalanceReader extends BalanceReader {
    // サービスID
    public static final String SERVICE_ID = "SV000011";

    // Purse service of system FE00; block 0 holds the balance in bytes 0 to 3, little endian.
    private static final int SERVICE_CODE = 0x6817;
    private static final int BLOCK_NO = 0;

    public WaonBalanceReader() {
        super(SERVICE_ID, new BlockList());

        blocklist.add(new Block(SERVICE_CODE, BLOCK_NO));
    }

    @Override
    public int getClassCode() {
        return 0x02;
    }

    @Override
    public int getFunctionCode() {
        return 0x13;
    }
}
