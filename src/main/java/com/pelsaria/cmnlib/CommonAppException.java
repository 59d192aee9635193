package com.pelsaria.cmnlib;

/**
 * Base of the app's checked exceptions. It carries the error identifier code that LogMgr made
 * when the error was logged (null until then).
 */
public abstract class CommonAppException extends Exception implements ExceptionCodeInterface {

    private static final long serialVersionUID = 1L;

    /** error identifier code shown to the user */
    private String errIdentifierCode = null;

    public CommonAppException(String message) {
        super(message);
    }

    public CommonAppException(String message, Throwable cause) {
        super(message, cause);
    }

    public CommonAppException(Throwable cause) {
        super(cause);
    }

    public String getErrIdentifierCode() {
        return errIdentifierCode;
    }

    public void setErrIdentifierCode(String errIdentifierCode) {
        this.errIdentifierCode = errIdentifierCode;
    }

    public abstract int getExceptionCode();
}
