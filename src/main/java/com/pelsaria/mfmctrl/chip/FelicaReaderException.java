/*
 * Exception for reader failures that keeps a numeric error id, also put in the message (for
 * example "errorId:0"), and reports exception code 0x105.
 */
package com.pelsaria.mfmctrl.chip;

import com.pelsaria.cmnlib.CommonAppException;

public class FelicaReaderException extends CommonAppException {

    public static final int ID_NOT_READ_TARGET = 0;

    private int errorId;

    public FelicaReaderException(int errorId) {
        super("errorId:" + errorId);
        this.errorId = errorId;
    }

    public int getErrorId() {
        return this.errorId;
    }

    @Override
    public int getExceptionCode() {
        return 0x105;
    }
}
