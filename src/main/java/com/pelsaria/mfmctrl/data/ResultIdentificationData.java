/*
 * Groups the three record lists into one result; the constructor keeps the given list references,
 * so a null list, or a later change to a passed list, shows through these public fields.
 */
package com.pelsaria.mfmctrl.data;

import java.util.List;

/**
 * Parsed area/app info: the area, application and multipurpose identifier records.
 */
public class ResultIdentificationData {

    public List<AreaItem> areaList;

    public List<ApplicationItem> appList;

    public List<MultiPurposeIdentifierItem> multipurposeList;

    public ResultIdentificationData(List<AreaItem> areaList, List<ApplicationItem> appList,
        List<MultiPurposeIdentifierItem> multipurposeList) {
        this.areaList = areaList;
        this.appList = appList;
        this.multipurposeList = multipurposeList;
    }
}
