package com.pelsaria.mfmctrl.data;

/**
 * システムに保持されるエリア１つ分の情報
 */
public class AreaItemFelica extends BaseAreaItem{
	
	/**
	 * プライバシーロックかどうかの判断用情報<br/>
	 * ・ プライバシーロック状態の時、true<br/>
	 * ・ プライバシーロック状態でないとき、false<br/>
	 */
	public boolean isPrivacy;
	
	/**
	 * コンストラクタ
	 * @param systemCode   システムコード
	 * @param areaCode       エリアコード
	 * @param isPrivacy      プライバシーロックの場合、true 非プライバシーロックの場合、false
	 */
	public AreaItemFelica(String systemCode, String areaCode, boolean isPrivacy) {
		super();
		
		// BaseAreaItem has only the default constructor, so its fields are set here.
		this.systemCode = systemCode;
		this.areaCode = areaCode;
		this.isPrivacy = isPrivacy;
	}
	
	/**
	 * エリア１つ分のデータ内容を文字列で取得する。デバッグ用
	 * 
	 * @return エリア１つ分の内容
	 */
	@Override
	public  String toString() {
		// Unset codes print as "null".
		return "AreaItemFelica[" 
			+ systemCode + ", " 
			+ areaCode + ", " 
			+ isPrivacy + "]";
	}
}
