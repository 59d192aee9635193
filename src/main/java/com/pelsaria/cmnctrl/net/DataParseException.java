package com.pelsaria.cmnctrl.net;

import com.pelsaria.cmnlib.CommonAppException;

/**
 * A request that cannot be built or a response that does not parse. Error id 2 is a bad
 * response, 1 a request that cannot be built.
 */
public class DataParseException extends CommonAppException {

    private static final long serialVersionUID = 1L;

    private final int errorId;

    /** 1-based position of the failing record, 0 if none */
    private final int errPos;

    public DataParseException(int errorId, String msg) {
        this(0, errorId, msg);
    }

    public DataParseException(int errPos, int errorId, String msg) {
        super(msg);
        this.errPos = errPos;
        this.errorId = errorId;
    }

    public DataParseException(Throwable cause, String errIdentifierCode, int errorId) {
        this(cause, errIdentifierCode, errorId, 0);
    }

    DataParseException(Throwable cause, String errIdentifierCode, int errorId, int errPos) {
        super(cause);
        this.errorId = errorId;
        this.errPos = errPos;
        setErrIdentifierCode(errIdentifierCode);
    }

    public int getErrorId() {
        return errorId;
    }

    public int getErrPos() {
        return errPos;
    }

    @Override
    public int getExceptionCode() {
        return 0x0111;
    }
}
