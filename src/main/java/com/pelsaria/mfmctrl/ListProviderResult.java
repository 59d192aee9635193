package com.pelsaria.mfmctrl;

import com.pelsaria.mfmctrl.data.ApplicationItem;
import com.pelsaria.mfmctrl.data.AreaItem;
import com.pelsaria.mfmctrl.data.AreaItemFelica;
import com.pelsaria.mfmctrl.data.MultiPurposeIdentifierItem;
import com.pelsaria.mfmctrl.data.PkgInfoData;
import com.pelsaria.mfmctrl.data.ResultIdentificationUpgradeData;
import com.pelsaria.mfmctrl.data.SasReadItem;
import com.pelsaria.mfmctrl.data.ServiceItem;

import java.util.List;

/**
 * What the children of ListProviderMainThread deliver. Each child fills its own fields; the main
 * thread collects them with copy().
 */
public class ListProviderResult {

    public static enum ThreadKind {
        NONE,

        NETWORK,

        DATABASE,

        PACKAGES,

        FELICA,

        GPAS
    }

    /**
     * Area, multipurpose and application lists, from the server or from the database.
     */
    public static class IdListData {

        public List<AreaItem> areaList;

        public List<MultiPurposeIdentifierItem> multipurposeList;

        public List<ApplicationItem> appList;

        public IdListData(List<AreaItem> areaList, List<ApplicationItem> appList,
            List<MultiPurposeIdentifierItem> multipurposeList) {
            this.areaList = areaList;
            this.appList = appList;
            this.multipurposeList = multipurposeList;
        }
    }

    public ThreadKind kind;

    /** network: identifying info (update flag, interval) */
    public ResultIdentificationUpgradeData identificationUpgradeData = null;

    /** network: lists from the server */
    public IdListData netData = null;

    /** database: stored lists */
    public IdListData dbData = null;

    /** database: stored services, in display order */
    public List<ServiceItem> dbServiceList = null;

    /** packages: installed packages with their signatures */
    public List<PkgInfoData> pkgInfoList = null;

    /** FeliCa: areas on the chip */
    public List<AreaItemFelica> chipAreaList = null;

    /** FeliCa: SAS table entries read from the chip */
    public List<SasReadItem> sasReadList = null;

    /** GPAS: AIDs on the UICC (hex) */
    public List<String> aidList = null;

    public ListProviderResult(ThreadKind kind) {
        this.kind = kind;
    }

    /**
     * Takes over the fields the child has set.
     */
    public void copy(ListProviderResult child) {
        if (child.identificationUpgradeData != null) {
            identificationUpgradeData = child.identificationUpgradeData;
        }
        if (child.netData != null) {
            netData = child.netData;
        }
        if (child.dbData != null) {
            dbData = child.dbData;
        }
        if (child.dbServiceList != null) {
            dbServiceList = child.dbServiceList;
        }
        if (child.pkgInfoList != null) {
            pkgInfoList = child.pkgInfoList;
        }
        if (child.chipAreaList != null) {
            chipAreaList = child.chipAreaList;
        }
        if (child.sasReadList != null) {
            sasReadList = child.sasReadList;
        }
        if (child.aidList != null) {
            aidList = child.aidList;
        }
    }
}
