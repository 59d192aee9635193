package com.pelsaria.mfmctrl.data;

/**
 * サービス１つ分の情報を保持するクラス
 */
public class MultiPurposeIdentifierItem extends BaseServiceItem {
	
	/**
	 * マルチ用途識別子種別
	 */
	public String multipurposeServiceKind;
	
	/**
	 * マルチ用途識別子コード
	 */
	public String multipurposeIdentifierCode;

	/**
	 * キャッシュ使用フラグ
	 */
	public String cacheFlg;
		
	/**
	 * コンストラクタ
	 * @param multipurposeServiceKind マルチ用途識別子種別
	 * @param multipurposeIdentifierCode マルチ用途識別子コード
	 * @param serviceId サービスID
	 * @param serviceVersion サービスバージョン
	 * @param cacheFlg キャッシュ使用フラグ
	 */
	public MultiPurposeIdentifierItem(String multipurposeServiceKind, String multipurposeIdentifierCode, String serviceId, String serviceVersion, String cacheFlg) {
		// The argument order differs from the base class: serviceId and serviceVersion come third
		// and fourth, after the two identifier strings. compareTo orders by serviceId only.
		super(serviceId, serviceVersion);
		
		this.multipurposeServiceKind = multipurposeServiceKind;
		this.multipurposeIdentifierCode = multipurposeIdentifierCode;
		// cacheFlg is kept as a string, not converted to a boolean.
		this.cacheFlg = cacheFlg;
	}
	
	/**
	 * サービス情報格納クラスのデータ内容を文字列で取得する。デバッグ用
	 * @return サービス情報格納クラスのデータ内容
	 */
    @Override
	public  String toString() {
		return "MultiPurposeIdentifierItem[" 
			+ this.multipurposeServiceKind + ", " 
			+ this.multipurposeIdentifierCode + ", " 
			+ this.serviceId + ", "
			+ this.serviceVersion + ", " 
			+ this.cacheFlg + "]";
	}

}
