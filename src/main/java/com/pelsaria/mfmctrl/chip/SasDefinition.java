package com.pelsaria.mfmctrl.chip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Layout of the SAS table of system FE00: a random service whose blocks 0 and 1 hold four
 * 4-byte entries each (the multipurpose identifier codes of kind 001). Entries of one block are
 * listed together, so that SasReader reads each block once.
 */
public class SasDefinition {

    /** service code of the SAS table (system FE00) */
    private static final int SAS_SERVICE_CODE = 0x1A8B;
    private static final int SAS_BLOCKS = 2;
    private static final int ENTRIES_PER_BLOCK = 4;
    private static final int ENTRY_LENGTH = 4;

    /** One entry of the table: a byte range of one block. */
    public static class ReadingInfo {
        public int nodeCode;
        public int blockNumber;
        public int startPosition;
        public int readingLength;
        public String blockName;

        public ReadingInfo(int nodeCode, int blockNumber, int startPosition, int readingLength, String blockName) {
            this.nodeCode = nodeCode;
            this.blockNumber = blockNumber;
            this.startPosition = startPosition;
            this.readingLength = readingLength;
            this.blockName = blockName;
        }
    }

    public static List<ReadingInfo> READING_INFO;

    static {
        List<ReadingInfo> list = new ArrayList<ReadingInfo>();
        for (int block = 0; block < SAS_BLOCKS; block++) {
            for (int entry = 0; entry < ENTRIES_PER_BLOCK; entry++) {
                list.add(new ReadingInfo(SAS_SERVICE_CODE, block, entry * ENTRY_LENGTH, ENTRY_LENGTH,
                        String.format(Locale.US, "SAS%02d", block * ENTRIES_PER_BLOCK + entry + 1)));
            }
        }
        READING_INFO = Collections.unmodifiableList(list);
    }
}
