package com.pelsaria.mfmctrl.data;

/**
 * 識別サービス定期更新設定情報を保持するクラス
 */
public class SettingItem {

	/**
	 * 識別サービス定期更新の開始周期
	 */
	public int updateInterval;
	
	/**
	 * 最終識別サービス更新日
	 */
	public String lastUpdateDate;

	/**
	 * コンストラクタ
	 * @param updateInterval 識別サービス定期更新の開始周期
	 * @param lastUpdateDate 最終識別サービス更新日
	 */
	public SettingItem(int updateInterval, String lastUpdateDate) {
		// Stored as given. lastUpdateDate is a string and is not parsed or checked.
		this.updateInterval = updateInterval;
		this.lastUpdateDate = lastUpdateDate;
	}
	
	
	/**
	 * SettingItem格納クラスのデータ内容を文字列で取得する。デバッグ用
	 * @return SettingItem格納クラスのデータ内容
	 */
    @Override
	public  String toString() {
		return "SettingItem[" 
			+ this.updateInterval + ", " 
			+ this.lastUpdateDate + "]";
	}
}
