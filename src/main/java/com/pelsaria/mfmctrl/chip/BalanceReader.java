/*
 * Base for readers that report one service's purse balance: getBalance throws unless data has been
 * read, then decodes the first data entry through getPurseData.
 */
package com.pelsaria.mfmctrl.chip;

import com.pelsaria.mfc.BlockList;
import com.pelsaria.mfmctrl.data.BalanceReadResult;

public abstract class BalanceReader extends FelicaReader {
    // サービスID
    protected String serviceId = null;

    /**
     * コンストラクタ
     */
    protected BalanceReader(String serviceId, BlockList blocklist) {
        super(blocklist);

        this.serviceId = serviceId;
    }

    public BalanceReadResult getBalance() throws FelicaReaderException {
        checkDataExist();

        // The other two constructor values stay at -1; only balanceValue is replaced.
        BalanceReadResult brr = new BalanceReadResult(serviceId, -1L, -1L);
        brr.balanceValue = getPurseData(data[0]);

        return brr;
    }

    protected void checkDataExist() throws FelicaReaderException {
        if (!isDataExist()) {
            // データが読めていない状態
            throw new FelicaReaderException(FelicaReaderException.ID_NOT_READ_TARGET);
        }
    }
}
