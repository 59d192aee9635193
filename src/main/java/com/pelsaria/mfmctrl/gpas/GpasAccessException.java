package com.pelsaria.mfmctrl.gpas;

import com.pelsaria.cmnlib.CommonAppException;
import com.pelsaria.gpaslib.GpasException;

/**
 * GPAS アクセス時の例外です。
 */
public class GpasAccessException extends CommonAppException{

    /** GPAS のエラーがない時の種別です。 */
    public static final int TYPE_GPAS_ERROR_OTHER = -1;
    /** GPAS のエラーがない時のエラー ID です。 */
    public static final int ID_GPAS_ERROR_OTHER = -1;
    /**  
     * UICCが未初期化の場合の errorId です。
     */
    public static final int TYPE_UICC_UNINITIALIZE = 0;
    /**  
     * GPAS アクセスの一般的なエラーの場合の errorId です。
     */
    public static final int TYPE_GPAS_ACCESS_ERROR = 1;

    private int errorId = 0;

    private int gpasErrorId;
    private int gpasErrorType;

    private static final int MIN_GPAS_ERROR = 0x00;
    private static final int MAX_GPAS_ERROR = 0xFF;
    private static final String STR_GPAS_ERROR_INFO_FORMAT = "%02X%02X";
    //GPAS エラー情報がない時は "----" を戻します。
    /** GPAS エラー情報が無い時に設定される文字列です。 */
    public static final String STR_GPAS_ERROR_OTHER = "----";
    
    /**
     * GPAS エラー情報を "上位部分 下位部分" の形式で返します。
     * GpasException が引数の場合のみ作成します。
     * @return GPAS エラー情報
     */
    public String getGpasErrorInfo(){
        String strGpasErrorInfo;
        // The -1 values set by the reason-only and non-GPAS constructors fail this check, so those
        // exceptions report "----".
        if(!checkErrorInfo()){
            strGpasErrorInfo = STR_GPAS_ERROR_OTHER;
        }else{
            // Both values lie in 0x00–0xFF here, so the result is always four hex digits, ID
            // first: ID 0x1A and type 0x05 give "1A05".
            strGpasErrorInfo = String.format(STR_GPAS_ERROR_INFO_FORMAT, gpasErrorId, gpasErrorType);
        }
        return strGpasErrorInfo;
    }

    /**
     * @return errorId
     */
    public int getErrorId() {
        return errorId;
    }

    /**
     * @return gpasErrorId
     */
    public int getGpasErrorId() {
        return gpasErrorId;
    }

    /**
     * @return gpasErrorType
     */
    public int getGpasErrorType() {
        return gpasErrorType;
    }

    /**
     * 理由とエラー ID を指定するコンストラクタです。
     * @param aReason, aErrorId
     */
    public GpasAccessException(final String aReason,final int aErrorId) {
        // No cause is attached. The message reads "reason,errorId:1" for error ID 1.
        super(aReason + ",errorId:" + aErrorId);

        errorId = aErrorId;
        gpasErrorId = ID_GPAS_ERROR_OTHER;
        gpasErrorType = TYPE_GPAS_ERROR_OTHER;
    }
    
    /**
     * GpasException から GpasAccessException を作成するコンストラクタです。
     * @param errorId errorId, 
     * @param errIdentifierCode, 
     * @param ge GpasException
     */
    public GpasAccessException(
        final int errorId,
        final String errIdentifierCode, 
        final GpasException ge) {
        // ge must not be null, because its ID and type are read below. IDs or types outside
        // 0x00–0xFF make getGpasErrorInfo return "----".
        super("errorId:" + errorId + "," + ge , ge);
        this.errorId = errorId;
        this.gpasErrorId = ge.getID();
        this.gpasErrorType = ge.getType();
        setErrIdentifierCode(errIdentifierCode);
    }

    /**
     * 非 GpasException で GpasAccessException を作成するコンストラクタです。
     * @param errorId errorId, errIdentifierCode, ex Exception
     */
    public GpasAccessException(
        final int errorId, 
        final String errIdentifierCode, 
        final Exception ex) {
        super("errorId:" + errorId + "," + ex, ex);
        this.errorId = errorId;
        // Sets the -1 values so getGpasErrorInfo always returns "----" for exceptions built this
        // way.
        this.gpasErrorId = ID_GPAS_ERROR_OTHER;
        this.gpasErrorType = TYPE_GPAS_ERROR_OTHER;
        setErrIdentifierCode(errIdentifierCode);
    }

	/**
	 * True only when both the GPAS ID and the type fit in one byte, so each formats to exactly two
	 * hex digits.
	 */
	private boolean checkErrorInfo() {
		boolean result;
		if((gpasErrorId >= MIN_GPAS_ERROR && gpasErrorId <= MAX_GPAS_ERROR) &&
		        (gpasErrorType >= MIN_GPAS_ERROR && gpasErrorType <= MAX_GPAS_ERROR)
		){
		    result = true;
        }else{
            result = false;
        }
		return result;
	}

	@Override
    public int getExceptionCode() {
        return 0x010A;
    }
}
