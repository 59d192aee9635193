package com.pelsaria.mfmctrl;

import com.pelsaria.cmnctrl.data.FelicaErrorInfo;
import com.pelsaria.cmnlib.CommonAppException;
import com.pelsaria.mfmctrl.gpas.GpasAccessException;

/**
 * Failure of a ListProviderMainThread child; the main thread maps the code to its result.
 */
public class ListProviderException extends CommonAppException {

    private static final long serialVersionUID = 1L;

    public static enum Code {
        /** server exchange failed (network child: soft, stored data is used) */
        CODE_COMMUNICATION_ERROR,

        /** UICC access failed (GPAS child: warning only) */
        CODE_GPAS_ACCESS_ERROR,

        CODE_NO_FREE_SPACE,

        CODE_DBFILE_DAMAGE,

        CODE_FELICA_TIMEOUT,

        CODE_MFC_OTHER_ERROR,

        CODE_OTHER_ERROR
    }

    public Code code;

    public int value = 0;

    public GpasAccessException gaExp = null;

    private FelicaErrorInfo felicaErrInfo = null;

    public ListProviderException(Code code, Throwable cause, String errIdentifierCode) {
        super(code.name(), cause);
        this.code = code;
        setErrIdentifierCode(errIdentifierCode);
    }

    public ListProviderException(Code code, Throwable cause, String errIdentifierCode,
        FelicaErrorInfo felicaErrInfo) {
        this(code, cause, errIdentifierCode);
        this.felicaErrInfo = felicaErrInfo;
    }

    public ListProviderException(GpasAccessException gaExp) {
        this(Code.CODE_GPAS_ACCESS_ERROR, gaExp, gaExp.getErrIdentifierCode());
        this.gaExp = gaExp;
    }

    public FelicaErrorInfo getFelicaErrInfo() {
        return felicaErrInfo;
    }

    @Override
    public int getExceptionCode() {
        return 0x0109;
    }
}
