package com.pelsaria.mfmctrl.data;

/**
 * システムに保持されるエリア１つ分の情報
 */
public class BaseAreaItem {
	
	/**
	 * システムコード
	 */
	public String systemCode;
	
	/**
	 * エリアコード
	 */
	public String areaCode;
}
