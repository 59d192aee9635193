package com.pelsaria.mfc;

/**
 * Stand-in for the phone's FeliCa middleware (see Felica): the result of reading one block,
 * either its 16 bytes or a failure (no such service or block on the chip).
 */
public class BlockData {

    private final byte[] bytes;

    BlockData(byte[] bytes) {
        this.bytes = bytes;
    }

    public boolean isSuccess() {
        return bytes != null;
    }

    /**
     * @return a copy of the 16 bytes, or null when the block was not read
     */
    public byte[] getBytes() {
        return (bytes == null) ? null : bytes.clone();
    }
}
