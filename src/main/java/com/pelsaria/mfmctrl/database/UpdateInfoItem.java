/*
 * Holds offline check settings and progress in four public mutable fields, which the constructor
 * stores without checking.
 */
package com.pelsaria.mfmctrl.database;

public class UpdateInfoItem {
    
    /**
     * Twelve '0' characters; the constructor does not fall back to it, so lastCheckDate keeps
     * whatever is passed, even null.
     */
    public final static String DEFAULT_LASTUPDATEDATE = "000000000000";

    public int offlineCheckInterval;
    public String lastCheckDate;
    public int offlineCheckActualCnt;
    public int offlineCheckMaxCnt;


    
    public UpdateInfoItem(final int offlineCheckInterval, final String lastCheckDate, final int offlineCheckActualCnt, final int offlineCheckMaxCnt) {
        this.offlineCheckInterval = offlineCheckInterval;
        this.lastCheckDate = lastCheckDate;
        this.offlineCheckActualCnt = offlineCheckActualCnt;
        this.offlineCheckMaxCnt = offlineCheckMaxCnt;
    }

    @Override
    public String toString() {
        // Labels differ from field names, e.g. interval 5 prints as "Interval=5"; a null date
        // prints "LastDate=null".
        return "UpdateInfoItem[" + "Interval=" + this.offlineCheckInterval + ", LastDate=" + this.lastCheckDate + ", OfflineCheckActualCnt="
                        + this.offlineCheckActualCnt + ", OfflineCheckMaxCnt=" + this.offlineCheckMaxCnt + "]";
    }
}
