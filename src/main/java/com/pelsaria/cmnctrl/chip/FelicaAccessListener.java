package com.pelsaria.cmnctrl.chip;

import com.pelsaria.cmnctrl.data.FelicaErrorInfo;

/**
 * Result of a request for the use of the FeliCa chip.
 * errorType: 0 in use by another app (pId), 1 FeliCa locked, 3 permission inspection error,
 * 4 FeliCa timeout, 5 other middleware error.
 */
public interface FelicaAccessListener {

    void errorResult(int errorType, String errIdentifierCode, int pId, FelicaErrorInfo info);

    void finishResult();
}
