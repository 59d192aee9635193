package com.pelsaria.mfc;

/**
 * Stand-in for the phone's FeliCa middleware (see Felica): one block to read, named by the
 * service code and the block number inside that service.
 */
public class Block {

    private final int serviceCode;

    private final int blockNo;

    public Block(int serviceCode, int blockNo) {
        this.serviceCode = serviceCode;
        this.blockNo = blockNo;
    }

    public int getServiceCode() {
        return serviceCode;
    }

    public int getBlockNo() {
        return blockNo;
    }
}
