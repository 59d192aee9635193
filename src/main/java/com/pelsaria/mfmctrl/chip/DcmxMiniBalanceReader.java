package com.pelsaria.mfmctrl.chip;

import com.pelsaria.mfc.Block;
import com.pelsaria.mfc.BlockList;
import com.pelsaria.mfmctrl.data.BalanceReadResult;

public class DcmxMiniBalanceReader extends BalanceReader {
    // サービスID: DCMX mini has none; its launch data comes from the settings (SG 120-125)
    public static final String SERVICE_ID = "";

    // Purse service of system FE00. Its layout is not published: this app reads the amount still
    // available from the purse (bytes 0 to 3) and the limit from the user data (bytes 8 to 11),
    // both little endian.
    private static final int SERVICE_CODE = 0x4917;
    private static final int BLOCK_NO = 0;

    public DcmxMiniBalanceReader() {
        super(SERVICE_ID, new BlockList());

        blocklist.add(new Block(SERVICE_CODE, BLOCK_NO));
    }

    /**
     * Unlike the other readers, also sets the limit.
     */
    @Override
    public BalanceReadResult getBalance() throws FelicaReaderException {
        BalanceReadResult brr = super.getBalance();
        brr.balanceLimit = littleEndian(getByteData(data[0]), 8, 4);

        return brr;
    }

    @Override
    public int getClassCode() {
        return 0x01;
    }

    @Override
    public int getFunctionCode() {
        return 0x13;
    }
}
