/*
 * Exception thrown by every DataCheckerUtil check when a value fails; it reports exception code
 * 0x0103 and carries only a message.
 */
package com.pelsaria.cmnlib.util;

import com.pelsaria.cmnlib.CommonAppException;

/**
 * A value failed a DataCheckerUtil check.
 */
public class DataCheckerException extends CommonAppException {

    private static final long serialVersionUID = 1L;

    public DataCheckerException(String message) {
        super(message);
    }

    public int getExceptionCode() {
        return 0x0103;
    }
}
