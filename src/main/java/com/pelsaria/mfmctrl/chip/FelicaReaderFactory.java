/*
 * Keeps one shared set of readers: the first create call builds them, and later calls reuse the
 * same objects after resetting their read data with initializeDataList. getBalanceReaderList needs
 * createBalanceReader to have run first, or it throws IllegalStateException.
 */
package com.pelsaria.mfmctrl.chip;

import java.util.ArrayList;
import java.util.List;

public class FelicaReaderFactory {
    private static List<BalanceReader> balanceReaderList = null;
    private static SasReader sasReader = null;

    public static void createBalanceReader() {
        if (balanceReaderList == null) {
            // The add order below is the order in which callers see the five readers.
            balanceReaderList = new ArrayList<BalanceReader>(0);
            balanceReaderList.add(new DcmxMiniBalanceReader());
            balanceReaderList.add(new WaonBalanceReader());
            balanceReaderList.add(new EdyBalanceReader());
            balanceReaderList.add(new MobileSuicaBalanceReader());
            balanceReaderList.add(new NanacoBalanceReader());
        } else {
            for (BalanceReader br : balanceReaderList) {
                br.initializeDataList();
            }
        }
    }

    public static SasReader createSasReader() {
        if (sasReader == null) {
            sasReader = new SasReader();
        } else {
            sasReader.initializeDataList();
        }
        return sasReader;
    }

    public static List<BalanceReader> getBalanceReaderList() {
        if (balanceReaderList == null) {
            throw new IllegalStateException("createBalanceReader() is not called.");
        }
        return balanceReaderList;
    }
}
