package com.pelsaria.mfmctrl.data;

/**
 * Block counts of one system of the FeliCa chip.
 */
public class SystemBlockCntInfoData {

    /** system code, e.g. 0xFE00 */
    public int systemCode;

    /** number of nodes in the system */
    public int systemNum;

    /** used blocks */
    public int usedBlocks;

    /** free blocks */
    public int freeBlocks;
}
