package com.pelsaria.mfmctrl.data;

import java.util.List;

/**
 * pkginfo.xmlの内容を保持するクラス<br/>
 */
public class PkgInfoData {
	
	/**
	 * パッケージ名<br/>
	 */
	public String packageName;
	
	/**
	 * 公開鍵(チェック用)<br/>
	 */
	public List<byte[]> signature;
	
	/**
	 * コンストラクタ<br/>
	 * @param packageName パッケージ名
	 * @param signature 公開鍵(チェック用)<br/>
	 */
	public PkgInfoData(String packageName, List<byte[]> signature) {
		this.packageName = packageName;
		this.signature = signature;
	}
	
	/**
	 * PkgInfoData格納クラスのデータ内容を文字列で取得する。デバッグ用
	 * @return PkgInfoData格納クラスのデータ内容
	 */
	@Override
	public  String toString() {
		// The list prints its byte arrays with the default array toString (type and hash), not the
		// key bytes.
		return "PkgInfoData[" 
			+ this.packageName + ", " 
			+ this.signature + "]";
	}

}
