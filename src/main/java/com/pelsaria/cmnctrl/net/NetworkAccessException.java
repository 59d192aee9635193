package com.pelsaria.cmnctrl.net;

import com.pelsaria.cmnlib.CommonAppException;

/**
 * Failure of NetworkAccess.connect. Error ids: 3 the connection or the request failed, 4 the
 * response could not be read, 5 cancelled.
 */
public class NetworkAccessException extends CommonAppException {

    private static final long serialVersionUID = 1L;

    private final int errorId;

    public NetworkAccessException(int errorId, String msg, Throwable cause) {
        super(msg, cause);
        this.errorId = errorId;
    }

    public int getErrorId() {
        return errorId;
    }

    @Override
    public int getExceptionCode() {
        return 0x0110;
    }
}
