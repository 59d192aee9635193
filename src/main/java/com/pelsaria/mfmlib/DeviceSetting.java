/*
 * Keeps process-wide static capability flags and two identifier strings for the device. setup
 * chooses which of the three flags are true from a configuration code. The other setters and
 * getters read and write the same shared static fields, and nothing here is synchronized.
 */
package com.pelsaria.mfmlib;

/**
 * 端末情報を格納します。<BR>
 */
public class DeviceSetting {

    /** FeliCaのみ */
    public static final int CODE_FELICA_ONLY = 0;
    /** FeliCa,UICC */
    public static final int CODE_FELICA_UICC_ALL = 1;
    /** FeliCa,RWP */
    public static final int CODE_FELICA_ALL = 2;
    /** UICC,RWP */
    public static final int CODE_UICC_ALL = 3;
    /** UICCのみ */
    public static final int CODE_UICC_ONLY = 4;

	/** FeliCaチップの有無 */
	private static boolean hasFelica = false;

	/** UICCの有無 */
	private static boolean hasUicc = false;

	/** RWP2Pの有無 */
	private static boolean hasRwp2p = false;

	/** FeliCa識別子(IDm) */
	private static String idm = null;

	/** FeliCa識別情報(ICC) */
	private static String icCode = null;

	/**
	 * 端末情報をセットアップします。<BR>
	 * アプリ、デバイス毎に設定された値を初期化時に入れます。<BR>
	 */
    public static void setup(int setCode) {

    	// 初期値
    	hasFelica = false;
    	// setup clears every field first, including the IDm and ICC values, so it must run before
    	// setIdm and setIcCode or those values are lost.
    	hasUicc = false;
    	hasRwp2p = false;
    	idm = null;
    	icCode = null;

    	// Any code outside 0 to 4 falls through to default and is treated like CODE_FELICA_ONLY.
    	// For example, setup(3) sets hasUicc and hasRwp2p with hasFelica false, while setup(9)
    	// sets only hasFelica.
    	switch(setCode){
    	case CODE_FELICA_ONLY:
    	default:
	    	hasFelica = true;
    		break;
    	case CODE_FELICA_UICC_ALL:
	    	hasFelica = true;
	    	hasUicc = true;
	    	hasRwp2p = true;
    		break;
    	case CODE_FELICA_ALL:
	    	hasFelica = true;
	    	hasRwp2p = true;
    		break;
    	case CODE_UICC_ALL:
	    	hasUicc = true;
	    	hasRwp2p = true;
    		break;
    	case CODE_UICC_ONLY:
	    	hasUicc = true;
    		break;
    	}

    }

    /**
     * IDmを設定します。<BR>>
     * @param strIdm IDm
     */
    public static void setIdm(String strIdm) {
    	// Stored as given, null included, with no format check.
    	idm = strIdm;
    }

    /**
     * IDm取得します。<BR>>
     * @return IDm
     */
    public static String getIdm() {
    	// Returns null until setIdm is called after the most recent setup.
    	return idm;
    }

    /**
     * ICCを設定します。<BR>>
     * @param strIcCode ICC
     */
    public static void setIcCode(String strIcCode) {
    	icCode = strIcCode;
    }

    /**
     * ICCを取得します。<BR>>
     * @return ICC
     */
    public static String getIcCode() {
    	return icCode;
    }

    /**
     * FeliCaチップの有無を取得します。<BR>
     * @return FeliCaチップの有無
     */
    public static boolean hasFelica() {
        return hasFelica;
    }

    /**
     * UICCの有無を取得します。<BR>
     * @return UICCの有無
     */
    public static boolean hasUicc() {
        return hasUicc;
    }

    /**
     * RWP2P機能の有無を取得します。<BR>
     * @return RWP2P機能の有無
     */
    public static boolean hasRwp2p() {
        return hasRwp2p;
    }

}
