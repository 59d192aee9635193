package com.pelsaria.mfmctrl;

import com.pelsaria.cmnlib.CommonAppException;
import com.pelsaria.cmnlib.ExceptionCodeInterface;

/**
 * MFMライブラリ例外クラス
 *
 */
public class ControlFunctionLibraryException extends CommonAppException
                                             implements ExceptionCodeInterface {
	/**
	 * One of the ID_ constants; the constructors do not check the value.
	 */
	private int _id;
	
	/**
	 * Changing this value stops previously serialized instances from deserializing.
	 */
	private static final long serialVersionUID = -4455316058253064159L;
    
    /**
     * [ID] 不明なエラー
     */
    public static final int ID_UNKNOWN_ERROR    = 0;

    /**
     * [ID] 未処理のリストプロバイダが存在する
     */
    public static final int ID_UNPROCESSED_LISTPROVIDER = 1;
    
    /**
     * [ID] スレッド実行中
     */
    public static final int ID_RUNNING_THREAD   = 2;

    /**
     * [ID] 不正パラメタ
     */
    public static final int ID_INVALID_PARAM = 3;

    /**
     * [ID] 不正ステータス
     */
    public static final int ID_INVALID_STATUS = 4;
    
    /**
     * [ID] ストレージフルエラー
     * 
     * 端末のストレージ容量が足りない
     */
    public static final int ID_STRAGE_FULL = 5;
    
    /**
     * [ID] ファイルクラッシュ発生
     * 
     * ファイルの破損
     */
    public static final int ID_FILE_CRASHED = 6;

    /**
     * [ID] DBファイルの削除に失敗
     * 
     * エラー発生時のデータベースファイル削除処理に失敗
     */
    public static final int ID_DBFILE_DELETE_FAILED = 7;
    
    /**
     * コンストラクタ
     * 
     * @param message メッセージ
     * @param id エラーID
     * @param cause Throwable
     */
    public ControlFunctionLibraryException(String message, int id, Throwable cause) {
    	super(message, cause);
    	_id = id;
    }

    /**
     * コンストラクタ
     * 
     * @param message メッセージ
     * @param id エラーID
     * @param errIdentifierCode エラー識別コード
     */
    public ControlFunctionLibraryException(String message, int id, String errIdentifierCode) {
    	super(message);
    	_id = id;
    	// Only this constructor sets the error identification code.
    	setErrIdentifierCode(errIdentifierCode);
    }

    /**
     * コンストラクタ
     * 
     * @param message メッセージ
     * @param id エラーID
     */
    public ControlFunctionLibraryException(String message, int id) {
    	super(message);
    	_id = id;
    }

    /**
     * エラーIDを取得する
     * 
     * @return エラーID
     */
    public int getErrorId() {
    	return _id;
    }
    
	/**
	 * 例外コード（Exception部）を返す
	 * 
	 * @return 例外コード
	 */
	public int getExceptionCode() {
		// The same code is returned for every error id; getErrorId tells the cases apart.
		return 257;
	}
}
