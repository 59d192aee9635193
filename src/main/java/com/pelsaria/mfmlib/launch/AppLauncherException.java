package com.pelsaria.mfmlib.launch;

import com.pelsaria.cmnlib.CommonAppException;

/**
 * An application could not be started. Error id 0: the start failed; 1: a bad launch id or an
 * internal error. The message is the error identifier code when the cause was logged.
 */
public class AppLauncherException extends CommonAppException {

    private static final long serialVersionUID = 1L;

    private final int errorId;

    public AppLauncherException(int errorId, String message) {
        super(message);
        this.errorId = errorId;
    }

    public AppLauncherException(Throwable cause, String message, int errorId) {
        super(message, cause);
        this.errorId = errorId;
        setErrIdentifierCode(message);
    }

    public int getErrorId() {
        return errorId;
    }

    @Override
    public int getExceptionCode() {
        return 0x107;
    }
}
