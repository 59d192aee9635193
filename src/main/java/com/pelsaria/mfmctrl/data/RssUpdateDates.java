/*
 * Holds the last status-update dates of the portal-site and acquisition-site RSS feeds as strings,
 * kept exactly as given.
 */
package com.pelsaria.mfmctrl.data;

/**
 * ＲＳＳの最終状態更新日を保持するクラス
 */
public class RssUpdateDates {

	/**
	 * ポータルサイト用ＲＳＳ<br/>
	 * ・最終状態更新日<br/>
	 */
	public String portalSiteLatestUpdateDate = null;
	
	/**
	 * 獲得サイト用ＲＳＳ<br/>
	 * ・最終状態更新日<br/>
	 */
	public String gainSiteLatestUpdateDate = null;

	/**
	 * コンストラクタ<br/>
	 * @param portalSiteLatestUpdateDate ポータルサイト用ＲＳＳ：最終状態更新日
	 * @param gainSiteLatestUpdateDate 獲得サイト用ＲＳＳ：最終状態更新日
	 */
	public RssUpdateDates(String portalSiteLatestUpdateDate,
						  String gainSiteLatestUpdateDate) 
	{
		// Both fields default to null, so passing null leaves a date unset; the format is never
		// checked.
		this.portalSiteLatestUpdateDate = portalSiteLatestUpdateDate;
		this.gainSiteLatestUpdateDate = gainSiteLatestUpdateDate;
	}

	/**
	 * ＲＳＳ情報のデータ内容を文字列で取得する<br/>
	 * （デバッグ用）<br/>
	 * @return ＲＳＳ情報のデータ内容
	 *
	 */
	@Override
	public  String toString() {
	    // Prints the portal-site date first, then the acquisition-site date.
	    return "RssUpdateDates[" 
	    	+ portalSiteLatestUpdateDate + ", " 
	        + gainSiteLatestUpdateDate + "]";
	}
}
