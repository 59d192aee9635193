package com.pelsaria.mfmctrl.data;

import java.io.Serializable;

/**
 * エラー情報が格納されたクラス<br/>
 */
public class ErrorInfo implements Serializable {

	/**
	 * エラータイプ無し<br/>
	 */
	public static final int TYPE_NONE = 0;

	/**
	 * エラーID 無し
	 */
	public static final int ID_OTHER = 0;

	/**
	 * エラーID FeliCaエラー
	 */
	public static final int ID_FELICA = 1;

	/**
	 * エラーID UICCエラー<br/>
	 */
	public static final int ID_UICC = 2;

	/**
	 * エラーID その他のエラー
	 */
	public static final int ID_COMMON = 3;


	/**
	 * エラーID
	 */
	int id;


	/**
	 * エラータイプ
	 */
	int type;


	/**
	 * 発生例外
	 */
 	Exception cause;

	/**
	 * エラーIDとエラータイプにより生成<br/>
	 *
	 * @param id エラーID<br/>
	 * @param type エラータイプ<br/>
	 */
	public ErrorInfo(int id, int type) {
		// cause stays null with this constructor, so getCause then returns null.
		this.id = id;
		this.type = type;
	}

	/**
	 * エラーIDとエラータイプにより生成(例外も設定可能)<br/>
	 *
	 * @param id エラーID<br/>
	 * @param type エラータイプ<br/>
	 * @param cause 発生例外<br/>
	 */
	public ErrorInfo(int id, int type, Exception cause) {
		this.id = id;
		this.type = type;
		this.cause = cause;
	}

	/**
	 * エラーIDを取得する<br/>
	 *
	 * @return エラーID<br/>
	 * 
	 */
	public int getId() {
		// ID_OTHER and TYPE_NONE are both 0, but id and type are separate fields, so they do not
		// clash.
		return this.id;
	}

	/**
	 * エラータイプを取得する<br/>
	 *
	 * @return エラータイプ<br/>
	 * 
	 */
	public int getType() {
		return this.type;
	}

	/**
	 * 発生例外を取得する<br/>
	 *
	 * @return 発生例外<br/>
	 * 
	 */
	public Exception getCause() {
		return this.cause;
	}

	/**
	 * エラー情報のデータ内容を文字列で取得する。デバッグ用<br/>
	 *
	 * @return エラー情報のデータ内容<br/>
	 */   
	@Override
	public  String toString() {
	    // Only id and type appear; cause is left out of the text.
	    return "ErrorInfo[" 
	    	+ id + ", " 
	        + type + "]";
	}
}
