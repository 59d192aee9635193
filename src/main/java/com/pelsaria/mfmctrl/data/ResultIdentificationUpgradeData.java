/*
 * Holds the update status and the periodic update interval from an identification-service update
 * response. Both are plain ints with no range check, and toString prints them as
 * ResultIdentificationUpgradeData[flag, interval].
 */
package com.pelsaria.mfmctrl.data;

/**
 * 現在の「識別サービス更新依頼」リクエストの更新状態を保持するクラス<br/>
 */
public class ResultIdentificationUpgradeData {

	/**
	 * 識別サービス更新レスポンスの更新状態
	 */
	public int updateFlag;
	
	/**
	 * 識別サービス定期更新の開始周期
	 */
	public int updateInterval;
	
	/**
	 * コンストラクタ<br/>
	 * @param updateFlag 識別サービス更新レスポンスの更新状態
	 * @param updateInterval 識別サービス定期更新の開始周期
	 */
	public ResultIdentificationUpgradeData(int updateFlag, int updateInterval) {
		this.updateFlag = updateFlag;
		this.updateInterval = updateInterval;
	}
	
	
	/**
	 * ResultIdentificationUpgradeDataのデータ内容を文字列で取得する。デバッグ用
	 * @return ResultIdentificationUpgradeDataのデータ内容
	 */
	@Override
	public  String toString() {
		return "ResultIdentificationUpgradeData[" 
			+ this.updateFlag + ", " 
			+ this.updateInterval + "]";
	}
}
