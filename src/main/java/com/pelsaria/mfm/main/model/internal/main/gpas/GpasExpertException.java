/*
 * Carries a GPAS access failure with a coarse type and the two raw GPAS codes, and turns those
 * codes into short text. The type is UICC_UNINITIALIZE when the cause's error id equals
 * GpasAccessException.TYPE_UICC_UNINITIALIZE, and GPAS_ACCESS_ERROR for any other id.
 */
package com.pelsaria.mfm.main.model.internal.main.gpas;

import com.pelsaria.mfm.main.model.internal.legacy.mfmctrl.gpas.GpasAccessException;
import com.pelsaria.mfm.main.policy.err.MfmException;

/**
 * GPASExpert関連の例外
 *
 */
public class GpasExpertException extends MfmException {
    /** GpasExpert の Error Type */
    public static enum Type {


        // UiccSessionが初期化できていない
        UICC_UNINITIALIZE,

        // UICCセッションアクセスエラー

        GPAS_ACCESS_ERROR,
    }

    // GpasErrorType がその他
    public static final int TYPE_GPAS_ERROR_OTHER = -1;
    // GpasErrorId がその他
    public static final int ID_GPAS_ERROR_OTHER = -1;
    // GPAS Error その他の文字列
    public static final String STR_GPAS_ERROR_OTHER = "----";

    private static final int MIN_GPAS_ERROR = 0;
    private static final int MAX_GPAS_ERROR = 255;
    /**
     * Each code becomes two uppercase hex digits, id first; for example, id 1 and type 255 give
     * "01FF".
     */
    private static final String STR_GPAS_ERROR_INFO_FORMAT = "%02X%02X";

    private Type errorType;
    private int gpasErrorId;
    private int gpasErrorType;

    /**
     * cls and index name the throwing class and call site, and the cause's error id is also passed
     * on to MfmException.
     */
    public GpasExpertException(Class cls, int index, GpasAccessException e) {
        super(cls, index, e, e.getErrorId());

        switch(e.getErrorId()) {

            // UICC セッション未初期化
            case GpasAccessException.TYPE_UICC_UNINITIALIZE:
                errorType = Type.UICC_UNINITIALIZE;
                break;

            default:
                errorType = Type.GPAS_ACCESS_ERROR;
                break;
        }

        gpasErrorId = e.getGpasErrorId();
        gpasErrorType = e.getGpasErrorType();
    }

    public String getGpasErrorInfo() {
        String strGpasErrorInfo;
        // Codes outside 0 to 255 do not fit in two hex digits, so an id of -1 or 256 yields "----"
        // instead.
        if(!checkErrorInfo()) {

            // 「その他」エラー
            strGpasErrorInfo = STR_GPAS_ERROR_OTHER;
        } else {
            strGpasErrorInfo = String.format(STR_GPAS_ERROR_INFO_FORMAT, gpasErrorId, gpasErrorType);

        }
        return strGpasErrorInfo;
    }

    public Type getErrorType() { return errorType; }
    public int getGpasErrorId() { return gpasErrorId; }
    public int getGpasErrorType() { return gpasErrorType; }

    private boolean checkErrorInfo() {

        // gpasErrorId,gpasErrorTypeが指定範囲内か どちらかでも外れた場合はその他エラーとする
        if((gpasErrorId < MIN_GPAS_ERROR) ||
                (gpasErrorId > MAX_GPAS_ERROR) ||
                (gpasErrorType < MIN_GPAS_ERROR) ||
                (gpasErrorType > MAX_GPAS_ERROR)) {
            return false;
        }
        return true;
    }
}
