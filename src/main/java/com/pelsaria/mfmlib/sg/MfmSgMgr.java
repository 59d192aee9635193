package com.pelsaria.mfmlib.sg;

import com.pelsaria.cmnlib.AppContext;
import com.pelsaria.cmnlib.sg.SgMgr;
import com.pelsaria.cmnlib.sg.SgMgrException;
import com.pelsaria.mfm.main.R;

/**
 * The app's settings (SG): file res/raw/sg_settings.txt, plus typed getters for its named
 * entries. Works without loadSg (the data loads on first use).
 */
public class MfmSgMgr extends SgMgr {

    public MfmSgMgr(AppContext context) {
        super(context);
    }

    @Override
    protected int getSgResId() {
        return R.raw.sg_settings;
    }

    private String getString(String key) throws SgMgrException {
        return (String) getValue(key);
    }

    /** A value that every caller needs: a missing one is a broken settings file. */
    private String getRequired(String key) {
        try {
            return getString(key);
        } catch (SgMgrException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getCopyRightInfo() throws SgMgrException {
        return getString("copyRightInfo");
    }

    /** @return version-check interval (minutes), numeric text */
    public String getOfflineCheckInterval() throws SgMgrException {
        return getString("offlineCheckInterval");
    }

    public String getOfflineCheckActualInterval() throws SgMgrException {
        return getString("offlineCheckActualInterval");
    }

    public String getOfflineActualJudgmentCount() throws SgMgrException {
        return getString("offlineActualJudgmentCount");
    }

    public String getOfflineMaxJudgmentCount() throws SgMgrException {
        return getString("offlineMaxJudgmentCount");
    }

    public String getDeviceRegistUrl() throws SgMgrException {
        return getString("deviceRegistUrl");
    }

    public String getDeviceRegistSessTimeOut() throws SgMgrException {
        return getString("deviceRegistSessTimeOut");
    }

    public String getDeviceRegistReadTimeOut() throws SgMgrException {
        return getString("deviceRegistReadTimeOut");
    }

    /** @return PUT base URL; the client id is appended as "/" + id */
    public String getDeviceUpdateUrl() throws SgMgrException {
        return getString("deviceUpdateUrl");
    }

    public String getDeviceUpdateSessTimeOut() throws SgMgrException {
        return getString("deviceUpdateSessTimeOut");
    }

    public String getDeviceUpdateReadTimeOut() throws SgMgrException {
        return getString("deviceUpdateReadTimeOut");
    }

    public String getTagRegistUrl() throws SgMgrException {
        return getString("tagRegistUrl");
    }

    public String getTagRegistSessTimeOut() throws SgMgrException {
        return getString("tagRegistSessTimeOut");
    }

    public String getTagRegistReadTimeOut() throws SgMgrException {
        return getString("tagRegistReadTimeOut");
    }

    public String getEventRegistUrl() throws SgMgrException {
        return getString("eventRegistUrl");
    }

    public String getEventRegistSessTimeOut() throws SgMgrException {
        return getString("eventRegistSessTimeOut");
    }

    public String getEventRegistReadTimeOut() throws SgMgrException {
        return getString("eventRegistReadTimeOut");
    }

    public String getImageSessTimeOut() throws SgMgrException {
        return getString("imageSessTimeOut");
    }

    public String getImageReadTimeOut() throws SgMgrException {
        return getString("imageReadTimeOut");
    }

    /** @return service-id prefix of FeliCa services (never null) */
    public String getFeliCaServicePrefix() {
        return getRequired("feliCaServicePrefix");
    }

    /** @return service-id prefix of UICC services (never null) */
    public String getUiccServicePrefix() {
        return getRequired("uiccServicePrefix");
    }

    /** @return service-id prefix of R/W-P2P services (never null) */
    public String getRwP2PServicePrefix() {
        return getRequired("rwP2PServicePrefix");
    }

    /** @return FeliCa system codes, in the order of R.array.text_list_001 */
    public int[] getFeliCaSysCodeList() throws SgMgrException {
        return ((int[]) getValue("feliCaSysCodeList")).clone();
    }
}
