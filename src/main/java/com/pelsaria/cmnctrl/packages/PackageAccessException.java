/*
 * Wraps a failed package query together with its error id and the identifier code made when the
 * cause was logged. Its exception code is 0x0113.
 */
package com.pelsaria.cmnctrl.packages;

import com.pelsaria.cmnlib.CommonAppException;

/**
 * Failure of a package query. Error ids: 0 package not installed, 1 other.
 */
public class PackageAccessException extends CommonAppException {

    private static final long serialVersionUID = 1L;

    private final int errorId;

    public PackageAccessException(Throwable cause, String errIdentifierCode, int errorId) {
        super(cause);
        this.errorId = errorId;
        setErrIdentifierCode(errIdentifierCode);
    }

    public int getErrorId() {
        return errorId;
    }

    @Override
    public int getExceptionCode() {
        return 0x0113;
    }
}
