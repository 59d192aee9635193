package com.pelsaria.cmnview;

import com.pelsaria.cmnctrl.data.FelicaErrorInfo;

/**
 * Data handed on with a screen state. Error states carry the error id and the FeliCa error.
 */
public class TransferStateData {

    public String errorId = null;

    public FelicaErrorInfo felicaErrInfo = null;
}
