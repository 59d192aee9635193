/*
 * Declares update callbacks for start, per-count progress, completion and error, each returning a
 * boolean, together with int status constants.
 */
package com.pelsaria.mfmctrl;

import com.pelsaria.cmnctrl.data.FelicaErrorInfo;

public interface UpdateNotificationListener {
    /**
     * Each condition code below is this value plus 1, 2 or 4, so each keeps these high bits and
     * sets one distinct low bit.
     */
    int CODE_CONDITION_FLAG = 1879048192;
    int CODE_CONDITION_NETWROK_FAILURE = 1879048193;
    int CODE_CONDITION_SERVICE_MISSING = 1879048194;
    int CODE_CONDITION_OLD_VERSION = 1879048196;

    /**
     * Shifting 1 into the sign bit yields Integer.MIN_VALUE, the most negative int.
     */
    int CODE_ERROR_OTHER = (1 << 31);

    int CODE_OK = 1;

    int CODE_OK_NON_UPDATE = 2;

    int CODE_FELICA_OTHER_APPLICATION = -1;

    int CODE_FELICA_LOCK = -2;

    int CODE_FELICA_NOT_AVAILABLE = -3;

    int CODE_MEMORY_FULL = -4;

    int CODE_FILE_FAILURE = -5;

    int CODE_FELICA_NOT_AVAILABLE_NOT_REQUIRE = -11;

    int CODE_CANCEL_COMPLETED = -6;

    int CODE_ERROR_MFCPERMINSPECT = -7;

    int CODE_ERROR_FELICATIMEOUT = -8;

    int CODE_ERROR_MFCOTHER = -9;

    int CODE_ERROR_UNINITUICC = -10;

    boolean startingUpdate();

    boolean updating(int count);

    boolean completionUpdate(int code);

    boolean errorUpdate(int errorCode, int subCode, String errorMessage,
            FelicaErrorInfo felicaErrorInfo);

}
