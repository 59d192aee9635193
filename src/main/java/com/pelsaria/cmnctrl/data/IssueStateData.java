package com.pelsaria.cmnctrl.data;

/**
 * Issue state of the FeliCa chip.
 */
public class IssueStateData {

    /** IDm as hex text */
    public String idmData;

    /** IC code */
    public String icCode;

    /** true if the chip is issued */
    public boolean issueStateResult;

    public IssueStateData() {
    }

    public IssueStateData(String idmData, String icCode, boolean issueStateResult) {
        this.idmData = idmData;
        this.icCode = icCode;
        this.issueStateResult = issueStateResult;
    }
}
