package com.pelsaria.cmnctrl.chip;

import com.pelsaria.cmnctrl.data.FelicaErrorInfo;
import com.pelsaria.cmnlib.CommonAppException;

/**
 * Error of a FeliCa chip access. The thrower sets the error identifier code.
 */
public class FelicaAccessException extends CommonAppException {

    private static final long serialVersionUID = 1L;

    /** a parameter is not valid (unknown system or area) */
    public static final int ID_INVALID_PARAMETER = 0;
    /** any other error */
    public static final int ID_OTHER_ERROR = 1;
    /** the chip did not answer in time */
    public static final int ID_FELICA_TIMEOUT = 2;
    /** other error of the FeliCa middleware */
    public static final int ID_MFC_OTHER_ERROR = 3;

    private final int errorId;

    private final FelicaErrorInfo felicaErrInfo;

    public FelicaAccessException(int errorId, FelicaErrorInfo felicaErrInfo, Throwable cause) {
        super("errorId:" + errorId, cause);
        this.errorId = errorId;
        this.felicaErrInfo = felicaErrInfo;
    }

    public int getErrorId() {
        return errorId;
    }

    /** @return the middleware's error details, or null */
    public FelicaErrorInfo getFelicaErrInfo() {
        return felicaErrInfo;
    }

    @Override
    public int getExceptionCode() {
        return 0x106;
    }
}
