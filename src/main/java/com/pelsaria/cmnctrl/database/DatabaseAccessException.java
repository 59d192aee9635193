package com.pelsaria.cmnctrl.database;

import com.pelsaria.cmnlib.CommonAppException;

/**
 * Failure of a database access. Error ids: 0 storage full, 1 database file damaged, 2 other.
 */
public class DatabaseAccessException extends CommonAppException {

    private static final long serialVersionUID = 1L;

    private final int errorId;

    public DatabaseAccessException(Throwable cause, String errIdentifierCode, int errorId) {
        super(cause);
        this.errorId = errorId;
        setErrIdentifierCode(errIdentifierCode);
    }

    public int getErrorId() {
        return errorId;
    }

    @Override
    public int getExceptionCode() {
        return 0x0112;
    }
}
