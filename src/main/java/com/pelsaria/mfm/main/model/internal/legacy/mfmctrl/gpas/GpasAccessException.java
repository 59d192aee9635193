package com.pelsaria.mfm.main.model.internal.legacy.mfmctrl.gpas;

import com.pelsaria.gpaslib.GpasException;
import com.pelsaria.mfm.main.policy.err.MfmException;

/**
 * Gpasアクセス中の、エラー状態示すクラス.<br>
 * <br>
 * 以下の状態の場合などに使用される.<br>
 * <br>
 * [Gpasアクセス中に失敗し、Exceptionが発生した場合]<br>
 * コンストラクタ2を使用します。<br>
 *<br>
 * [各種処理の失敗時]<br>
 * コンストラクタ1を使用します。<br>
 *<br>
 * <br>
 * 本Exceptionは、MfmExceptionを継承しているため、MFMホーム画面の<br>
 * エラーアクティビティに、当該Exceptionの種別を通知する<br>
 * メッセージIDを送信することも可能.<br>
 *
 */
public class GpasAccessException extends MfmException {
        
    /**
     * その他のエラー(Exception 以外)
     */
    public static final int ID_GPAS_ERROR_OTHER = -1;

    /**
     * UICC未初期化を示すエラーID
     */
    public static final int TYPE_UICC_UNINITIALIZE = 0;

    /**
     * Gpasアクセスエラーを示すエラーID
     */
    public static final int TYPE_GPAS_ACCESS_ERROR = 1;

    /**
     * その他のエラー(Exception 以外)
     */
    public static final int TYPE_GPAS_ERROR_OTHER = -1;

    /* Gpas Exception に記録されているエラーコード 最小値*/
    private static final int MIN_GPAS_ERROR = 0x00;
    
    /* Gpas Exception に記録されているエラーコード 最大値*/
    private static final int MAX_GPAS_ERROR = 0xFF;
    
    /* Gpas Exception に記録されているエラーコードの文字列フォーマット */
    private static final String STR_GPAS_ERROR_INFO_FORMAT = "%02X%02X";
    
    /** その他のエラー(Exception 以外)*/
    public static final String STR_GPAS_ERROR_OTHER = "----";
    
    /* GpasExceptionに記録されているエラーコード情報をフォーマットして返すためのバッファ */
    private int gpasErrorId;
    /**
     * Like gpasErrorId, this is -1 (TYPE_GPAS_ERROR_OTHER) when no GpasException was supplied.
     */
    private int gpasErrorType;

    /**
     * Caller-assigned ID, kept separate from the GPAS ID/type pair.
     */
    private int errorId;

    /**
     * コンストラクタ(1).<br>
     * <br>
     * パラメータからMFMメッセージを通知 <br>
     * するためのエラーIDを受け取る.<br>
     * <br>
     * @param source 当該Exceptionを投げたクラスオブジェクト(自動的に算出)
     * @param methodNo 当該Exceptionを投げたメソッド番号( 1から始まる通し番号)
     * @param errorId MFMメッセージを通知するためのエラーID
     * @param addMsg 追加情報メッセージ
     */
    public GpasAccessException(Class source, int methodNo, int errorId, String addMsg) {
        super(source, methodNo, addMsg);
        this.errorId = errorId;
        // Constructors 1 and 3 store -1 in both GPAS fields, so getGpasErrorInfo returns "----"
        // for them.
        this.gpasErrorId = ID_GPAS_ERROR_OTHER;
        this.gpasErrorType = TYPE_GPAS_ERROR_OTHER;
    }

    /**
     * コンストラクタ(2).<br>
     * <br>
     * GpasException を受け取り、<br>
     * GpasExceptionに記録されたエラー情報を取得する.<br>
     * <br>
     * @param source 当該Exceptionを投げたクラスオブジェクト(自動的に算出)
     * @param methodNo 当該Exceptionを投げたメソッド番号( 1から始まる通し番号)
     * @param e GpasException
     * @param id 呼び出し元が割り当てたエラーID
     */
    public GpasAccessException(Class source, int methodNo, GpasException e, int id) {
            // Packs the ID into the high byte and the type into the low byte. For example, ID 0x12
            // and type 0x34 give 0x1234 (4660), the same digits getGpasErrorInfo prints as "1234".
            // This packing holds only when both values are within 0..255.
            super( source, methodNo, e, e.getID() * 256 + e.getType() * 1 );
            this.errorId = id;
            this.gpasErrorId = e.getID();
            this.gpasErrorType = e.getType();
   }
    
    /**
     * コンストラクタ(3).<br>
     * <br>
     * Exceptionを受け取り、<br>
     * Exceptionに記録されたエラー情報を取得する.<br>
     * <br>
     * @param source 当該Exceptionを投げたクラスオブジェクト(自動的に算出)
     * @param methodNo 当該Exceptionを投げたメソッド番号( 1から始まる通し番号)
     * @param e Exception
     * @param id 呼び出し元が割り当てたエラーID
     */
    public GpasAccessException(Class source, int methodNo, Exception e, int id) {
        super( source, methodNo, e, e.getMessage() );
        this.errorId = id;
        this.gpasErrorId = ID_GPAS_ERROR_OTHER;
        this.gpasErrorType = TYPE_GPAS_ERROR_OTHER;
    }
    
    /**
     * Gpas発行例外に記録されている エラー情報 を文字列化して返す.<br>
     * <br>
     * 例外に記録されているGpasのエラーId,エラーTypeが<br>
     * 想定外の値であった場合、"----"を返す.<br>
     * <br>
     * <br><b>NOTE:スレッドセーフ対応を行う事！</b><br>
     * @return String 例外に記録されているエラー情報(ID/Typeを16進2桁ずつ連結して返す)
     */
    public String getGpasErrorInfo() {
        String strGpasErrorInfo;
        
        // Out-of-range values give "----" rather than a string of a different width; 0x100 would
        // print three digits.
        if ( checkErrorInfo() == false ) {
            strGpasErrorInfo = STR_GPAS_ERROR_OTHER;
        } else {
            strGpasErrorInfo = String.format(
                    STR_GPAS_ERROR_INFO_FORMAT, this.gpasErrorId, this.gpasErrorType);
        }
                
        return strGpasErrorInfo;
        
    }
    
    /**
     * メッセージを通知するためのエラーIDを返す.<br>
     *
     * @return MFMメッセージを通知するためのエラーID
     */
    public int getErrorId() {
        return this.errorId;
    }
    
    /**
     * GpasExceptionから取得したエラーIDを返す.<br>
     *
     * @return GpasExceptionから取得したエラーID値(GpasException発生時にのみ有効)
     */
    public int getGpasErrorId() {
        return this.gpasErrorId;
    }
    
    /**
     * GpasExceotionから取得したエラータイプ値を返す.<br>
     *
     * @return GpasExceptionから取得したエラータイプ値(GpasException発生時にのみ有効)
     */
    public int getGpasErrorType() {
        return this.gpasErrorType;
    }
    
    
    /**
     * GpasException に記録されたエラーIDとエラータイプを解釈できるかチェックする.<br>
     * <br>
     * <br><b>NOTE:スレッドセーフ対応を行う事！</b><br>
     * @return boolean GpasException に記録されたエラーIDとエラータイプが適正:true/不適正:false
     */
    private boolean checkErrorInfo() {
                
        boolean checkRet = true;
        
        // Each value must be within 0x00..0xFF to fit the two hex digits of the format, so -1 and
        // 256 both fail.
        if ( this.gpasErrorId < MIN_GPAS_ERROR || this.gpasErrorId > MAX_GPAS_ERROR ) {
            checkRet = false;
        } else if ( this.gpasErrorType < MIN_GPAS_ERROR || this.gpasErrorType > MAX_GPAS_ERROR ) {
            checkRet = false;
        }
                
        return checkRet;
    }
    

}
