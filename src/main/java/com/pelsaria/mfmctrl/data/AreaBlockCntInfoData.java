package com.pelsaria.mfmctrl.data;

/**
 * Block counts summed over some areas of one system of the FeliCa chip.
 */
public class AreaBlockCntInfoData {

    /** number of area nodes counted */
    public int systemNum;

    /** used blocks of those areas */
    public int totalUsedBlocks;

    /** free blocks of those areas */
    public int totalFreeBlocks;
}
