package com.pelsaria.mfmctrl.data;

/**
 * 残高サービスの残高参照結果を保持する情報<br/>
 *
 */
public class BalanceReadResult {
	/**
	 * サービスID<br/>
	 * ・16進数8文字（00AB → “000000AB”）
	 */
	public String serviceId;
	
	/**
	 * 現在の残高値
	 */
	public long balanceValue;
	
	/**
	 *  残高上限額
	 */	
	public long balanceLimit;
	
	/**
	 * コンストラクタ<br/>
	 *
	 * @param serviceId サービスＩＤ
	 * @param balanceValue 現在の残高値
	 * @param balanceLimit 残高上限額
	 */
	public BalanceReadResult(String serviceId, long balanceValue, long balanceLimit) {
		// Stored as given. No range check is made here, unlike the display checks in
		// BalanceServiceItem.
		this.serviceId = serviceId;
		this.balanceValue = balanceValue;
		this.balanceLimit = balanceLimit;
	}
	
	/**
	 * 残高サービスのデータ内容を文字列で取得する<br/>
	 * （デバッグ用）<br/>
	 *
	 * @return 残高サービスのデータ内容
	 */	
	@Override
	public  String toString() {
		return "BalanceReadResult[" 
				+ serviceId + ", " 
				+ balanceValue + ", " 
				+ balanceLimit + "]";
	}
	
}
