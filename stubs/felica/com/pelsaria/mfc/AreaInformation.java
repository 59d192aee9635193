package com.pelsaria.mfc;

/**
 * Stand-in for the phone's FeliCa middleware (see Felica): one area of a system, its 32-bit
 * code (area code in the upper half, end service code in the lower), privacy flag and blocks.
 */
public class AreaInformation {

    private final int areaCode;

    private final boolean privacy;

    private final int usedBlocks;

    private final int freeBlocks;

    AreaInformation(int areaCode, boolean privacy, int usedBlocks, int freeBlocks) {
        this.areaCode = areaCode;
        this.privacy = privacy;
        this.usedBlocks = usedBlocks;
        this.freeBlocks = freeBlocks;
    }

    public int getAreaCode() {
        return areaCode;
    }

    /** @return true when the owner has put the area under privacy lock */
    public boolean isPrivacy() {
        return privacy;
    }

    public int getUsedBlocks() {
        return usedBlocks;
    }

    public int getFreeBlocks() {
        return freeBlocks;
    }
}
