package com.pelsaria.mfmctrl.data;

/**
 * 各アプリの情報
 *
 */
public class ApplicationItem {
	
	/**
	 * パッケージ名
	 */
	public String packageName;
	
	/**
	 * ハッシュ値<br/>
	 * ・Serviceを保持するアプリの場合はセットする<br/>
	 * ・Serviceを保持しない＆ポータルサイトの場合はセットしない<br/>
	 */
	public String hashvalue;
	
	/**
	 * Service ID<br/>
	 * ・Serviceを保持するアプリの場合はセットする<br/>
	 * ・Serviceを保持しない＆ポータルサイトの場合はセットしない<br/>
	 */
	public String serviceId;
	
	/**
	 * Service バージョン<br/>
	 * ・Serviceを保持するアプリの場合はセットする<br/>
	 * ・Serviceを保持しない＆ポータルサイトの場合はセットしない<br/>
	 */
	public String serviceVersion;
	
	/**
	 * コンストラクタ
	 * @param packageName パッケージ名
	 * @param hashValue　ハッシュ値
	 * @param serviceId   サービスID
	 * @param serviceVersion　サービスのバージョン
	 */
	public ApplicationItem(String packageName, String hashValue, String serviceId, String serviceVersion) {	
		// Values are stored as given, without checks. hashvalue, serviceId and serviceVersion may
		// be null for apps without a Service.
		this.packageName = packageName;
		this.hashvalue = hashValue;
		this.serviceId = serviceId;
		this.serviceVersion = serviceVersion;
	}
	
	/**
	 * アプリ情報格納クラスのデータ内容を文字列で取得する。デバッグ用
	 * @return アプリケーション情報格納クラスのデータ内容
	 */
	@Override
	public  String toString() {
		// Null fields print as "null".
		return "ApplicationItem[" 
    		+ this.packageName + ", " 
    		+ this.hashvalue + ", " 
    		+ this.serviceId + ", "
    		+ this.serviceVersion + "]";
	}

	
}
