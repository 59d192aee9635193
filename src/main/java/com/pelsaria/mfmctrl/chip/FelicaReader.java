package com.pelsaria.mfmctrl.chip;

import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.mfc.BlockData;
import com.pelsaria.mfc.BlockList;

import java.util.Arrays;

/**
 * Base of the chip readers: the blocks to read (blocklist, all in one system) and, once
 * MfmFelicaAccess has read them, one result per block in blocklist order (data).
 */
public abstract class FelicaReader implements FunctionCodeInterface {

    /** system of the blocks: the common area unless a reader sets another */
    protected int systemCode = 0xFE00;

    protected BlockList blocklist;

    /** read results in blocklist order; null until read */
    protected BlockData[] data = null;

    protected FelicaReader(BlockList blocklist) {
        this.blocklist = blocklist;
    }

    public boolean isDataExist() {
        return data != null;
    }

    public void initializeDataList() {
        data = null;
    }

    /**
     * Balance of a purse service block: bytes 0 to 3, little endian (FeliCa purse format).
     */
    public long getPurseData(BlockData block) throws FelicaReaderException {
        byte[] b = getByteData(block);
        return littleEndian(b, 0, 4);
    }

    /**
     * @return the 16 bytes of a block that was read
     * @throws FelicaReaderException the block was not read
     */
    public byte[] getByteData(BlockData block) throws FelicaReaderException {
        if ((block == null) || !block.isSuccess()) {
            throw new FelicaReaderException(FelicaReaderException.ID_NOT_READ_TARGET);
        }
        return block.getBytes();
    }

    public byte[] getTargetByte(byte[] block, int start, int len) {
        return Arrays.copyOfRange(block, start, start + len);
    }

    /** Unsigned little-endian value of len bytes from start. */
    protected static long littleEndian(byte[] b, int start, int len) {
        long value = 0;
        for (int i = len - 1; i >= 0; i--) {
            value = (value << 8) | (b[start + i] & 0xFF);
        }
        return value;
    }
}
