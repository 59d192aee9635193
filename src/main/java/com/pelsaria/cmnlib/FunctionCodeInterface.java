package com.pelsaria.cmnlib;

/**
 * A class that names its class and function codes; the source of a log entry
 * (LogMgr.out / LogMgr.getErrIdentifierCode).
 */
public interface FunctionCodeInterface extends ClassCodeInterface {
    /**
     * @return function code
     */
    int getFunctionCode();
}
