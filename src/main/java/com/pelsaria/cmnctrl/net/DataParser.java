package com.pelsaria.cmnctrl.net;

import com.pelsaria.cmnlib.AppContext;
import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnlib.log.LogMgr;

/**
 * Base of the classes that build NetworkAccess requests and parse their responses.
 */
public abstract class DataParser implements FunctionCodeInterface {

    /** error id of a request that cannot be built */
    private static final int ERR_REQUEST = 1;

    /** error id of a response that does not parse */
    private static final int ERR_RESPONSE = 2;

    protected AppContext context;

    public DataParser(AppContext context) {
        this.context = context;
    }

    /**
     * Logs e and wraps it.
     *
     * @param e the failure
     * @param isRequestSide true while building a request, false while parsing a response
     * @param errPos 1-based position of the failing record, 0 if none
     * @return the exception to throw
     */
    protected DataParseException createDataParseException(Exception e, boolean isRequestSide, int errPos) {
        String code = context.logMgr.out(LogMgr.CatExp.WAR, this, e);
        return new DataParseException(e, code, isRequestSide ? ERR_REQUEST : ERR_RESPONSE, errPos);
    }
}
