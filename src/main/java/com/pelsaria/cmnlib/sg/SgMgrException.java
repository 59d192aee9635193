package com.pelsaria.cmnlib.sg;

import com.pelsaria.cmnlib.CommonAppException;

/**
 * Settings (SG) error: an id that the settings lack, or a settings file that cannot be read.
 */
public class SgMgrException extends CommonAppException {

    private static final long serialVersionUID = 1L;

    public SgMgrException(String message) {
        super(message);
    }

    public SgMgrException(String message, Throwable cause) {
        super(message, cause);
    }

    public int getExceptionCode() {
        return 0x0102;
    }
}
