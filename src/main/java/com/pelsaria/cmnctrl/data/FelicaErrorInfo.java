package com.pelsaria.cmnctrl.data;

/**
 * Details of a FeliCa error, shown as genTypeValue.errorID.errorType.
 */
public class FelicaErrorInfo {

    /** general type of the failed FeliCa call */
    public int genTypeValue;

    /** error id reported by the chip access */
    public int errorID;

    /** error type reported by the chip access */
    public int errorType;

    public FelicaErrorInfo() {
    }

    public FelicaErrorInfo(int genTypeValue, int errorID, int errorType) {
        this.genTypeValue = genTypeValue;
        this.errorID = errorID;
        this.errorType = errorType;
    }
}
