/*
 * Exception raised when the system-code map cannot be built. It carries a user message ID together
 * with a log identifier string that is handed to the superclass. The only defined ID is
 * ID_OTHER_ERROR, and getExceptionCode reports the fixed code 0x0104.
 */
package com.pelsaria.mfmlib.chip;

import com.pelsaria.cmnlib.CommonAppException;

/**
 * FeliCaチップのシステムコード一覧Mgrの例外
 *
 */
public class FelicaSysInfoMgrException extends CommonAppException{

	/**
	 * 例外対応のユーザメッセージID-その他
	 */
    public static final int ID_OTHER_ERROR = 0;

    /**
     * 例外対応のユーザメッセージID
     */
    private int errorId = 0;

    /**
     * コンストラクタ
     */
    public FelicaSysInfoMgrException(
    		int errorId, 
    		Throwable e, 
    		String errIdentifiercode) {
    	super(e);
    	// In FelicaSysInfoMgr, this string is the value returned by logMgr.out when the cause was
    	// logged.
    	super.setErrIdentifierCode(errIdentifiercode);
    	this.errorId = errorId;
    }

    /**
     * 例外対応のユーザメッセージIDを返却
     * @return 例外対応のユーザメッセージID
     */
    public int getErrorId() {
        return errorId;
    }

	/**
	 * 例外のクラスコード取得
	 */
	public int getExceptionCode() {
		return 0x0104;
	}
    
}
