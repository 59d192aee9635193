package com.pelsaria.mfc;

/**
 * Stand-in for the phone's FeliCa middleware (see Felica): block counts of one system.
 */
public class SystemInformation {

    private final int systemCode;

    private final int nodeCount;

    private final int usedBlocks;

    private final int freeBlocks;

    SystemInformation(int systemCode, int nodeCount, int usedBlocks, int freeBlocks) {
        this.systemCode = systemCode;
        this.nodeCount = nodeCount;
        this.usedBlocks = usedBlocks;
        this.freeBlocks = freeBlocks;
    }

    public int getSystemCode() {
        return systemCode;
    }

    /** @return number of nodes (areas and services) in the system */
    public int getNodeCount() {
        return nodeCount;
    }

    public int getUsedBlocks() {
        return usedBlocks;
    }

    public int getFreeBlocks() {
        return freeBlocks;
    }
}
