package com.pelsaria.cmnlib;

/**
 * An exception that names itself with an exception code (part of the error identifier code).
 */
public interface ExceptionCodeInterface {
    /**
     * @return exception code
     */
    int getExceptionCode();
}
