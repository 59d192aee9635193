package com.pelsaria.cmnlib.log;

/**
 * Told when an error-report upload ends.
 */
public interface LogMgrEventListener {
    /**
     * @param result 0 on success, otherwise a failure
     * @param errIdentifierCode error identifier code of a failure, or null
     */
    void finished(int result, String errIdentifierCode);
}
