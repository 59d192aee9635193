package com.pelsaria.mfmctrl.data;

/**
 * Icon表示用情報<br/>
 */
public class IconData {

	/**
	 * バイナリデータ<br/>
	 */
	public byte[] iconData;

	/**
	 * コンストラクタ<br/>
	 *
	 * @param iconData バイナリデータ
	 */
	public IconData(byte[] iconData) {
		this.iconData = iconData;
	}

	/**
	 * アイコンデータのデータ内容を文字列で取得する。デバッグ用<br/>
	 *
	 * @return アイコンデータのデータ内容<br/>
	 */
	@Override
	public  String toString() {
		// Prints only the array length, or "null", never the bytes.
		return "iconData["+(this.iconData!=null?this.iconData.length:null)+"]";
	}
}
