package com.pelsaria.mfmctrl.data;

/**
 * One area record of the area/app info: the area and the service it belongs to.
 */
public class AreaItem extends BaseAreaItem {

    /** service id */
    public String serviceId;

    /** service version */
    public String serviceVersion;

    /** cache flag, "0" or "1" */
    public String cacheFlg;

    public AreaItem(String systemCode, String areaCode, String serviceId, String serviceVersion, String cacheFlg) {
        super();
        this.systemCode = systemCode;
        this.areaCode = areaCode;
        this.serviceId = serviceId;
        this.serviceVersion = serviceVersion;
        this.cacheFlg = cacheFlg;
    }

    @Override
    public String toString() {
        return "AreaItem[" + systemCode + ", " + areaCode + ", " + serviceId + ", " + serviceVersion + ", "
            + cacheFlg + "]";
    }
}
