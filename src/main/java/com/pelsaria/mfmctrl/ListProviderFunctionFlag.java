package com.pelsaria.mfmctrl;

/**
 * State of one service-list run, shared by ListProviderMainThread and its network child.
 */
public class ListProviderFunctionFlag {

    /** identifying info came from the server */
    public boolean downloadedIdentificationInformation;

    /** area, application and multipurpose lists came from the server */
    public boolean downloadAreaAppliInfomation;

    /** a server exchange failed; stored data was used instead */
    public boolean networkFailure;

    /** a visible service is missing in the database */
    public boolean noneServiceFlag;

    /** a visible service is stored with another version */
    public boolean oldServiceVersionFlag;

    public WarningInfo warningInfo = new WarningInfo();

    public ListProviderFunctionFlag() {
        super();
    }

    public void clear() {
        downloadedIdentificationInformation = false;
        downloadAreaAppliInfomation = false;
        networkFailure = false;
        noneServiceFlag = false;
        oldServiceVersionFlag = false;
        warningInfo = new WarningInfo();
    }

    public static class WarningInfo {

        public boolean isFelicaLock;

        public boolean isUiccNotAccess;

        public boolean isUiccUnInit;
    }
}
