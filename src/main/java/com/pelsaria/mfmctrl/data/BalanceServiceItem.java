package com.pelsaria.mfmctrl.data;

/**
 * 残高管理システムに登録されているポケットＩＤ１件分の情報を保持するクラス<br/>
 *
 */
public class BalanceServiceItem {
	
	/**
	 * 表示可能な残高値の最大値<br/>
	 */
	private final static int 	BALANCE_MAX = 99999;
	
	/**
	 * 表示可能な残高値の最小値<br/>
	 */
	private final static int 	BALANCE_MIN = 0;
	
	/**
	 * 表示可能な残高上限額の最大値<br/>
	 */
	private final static int 	LIMIT_MAX = 99999;
	
	/**
	 * 表示可能な残高上限額の最小値<br/>
	 */
	private final static int 	LIMIT_MIN = 0;
	
	/**
	 * サービスＩＤ<br/>
	 * ・16進数8文字（00AB → “000000AB”）
	 */	
	public String serviceId;

	/**
	 * サービスバージョン<br/>
	 * ・16進数4桁
	 */
	public String serviceVersion;
	
	/**
	 * サービス名称<br/>
	 */
	public String serviceName;
	
	/**
	 * 連携区分<br/>
	 */
	public String cooperativeKind;
	
	/**
	 * ＩＣアプリのパッケージ名<br/>
	 */
	public String packageName;
	
	/**
	 * ＩＣアプリハッシュ値<br/>
	 */
	public String hashValue;
	
	/**
	 * ＩＣアプリ起動種別<br/>
	 */
	public String applicationKind;
	
	/**
	 * ＩＣアプリ起動URL<br/>
	 */
	public String applicationUrl;
	
	/**
	 * WEB起動URL
	 */	
	public String webUrl;
	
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
	 * @param serviceVersion サービスバージョン
	 * @param serviceName サービス名称
	 * @param cooperativeKind 連携区分
	 * @param packageName ＩＣアプリのパッケージ名
	 * @param hashValue ＩＣアプリのハッシュ値
	 * @param applicationKind ＩＣアプリ起動種別
	 * @param applicationUrl ＩＣアプリ起動URL
	 * @param webUrl WEB起動URL
	 * @param balanceValue 現在の残高値
	 * @param balanceLimit 残高上限額
	 */
	public BalanceServiceItem(String serviceId, String serviceVersion, String serviceName,
	 		String cooperativeKind, String packageName, String hashValue,
	 		String applicationKind, String applicationUrl, String webUrl,
			long balanceValue, long balanceLimit) {
		// Values are stored unchecked, so out-of-range balances are kept and only hidden by the
		// display checks.
		this.serviceId = serviceId;
		this.serviceVersion = serviceVersion;
		this.serviceName = serviceName;
		this.cooperativeKind = cooperativeKind;
		this.packageName = packageName;
		this.hashValue = hashValue;
		this.applicationKind = applicationKind;
		this.applicationUrl = applicationUrl;
		this.webUrl = webUrl;
		this.balanceValue = balanceValue;
		this.balanceLimit = balanceLimit;

	}
	
	/**
	 * DCMXminiかどうかを返す<br/>
	 *
	 * @return  true：DCMXminiの場合 false：DCMXminiでない場合
	 */		
	public boolean isDcmxMini(){
		// True only for an empty serviceId. A null serviceId gives false, because equals is called
		// on the literal.
		if("".equals(serviceId)){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 現在の残高値の表示可否区分を返す<br/>
	 *
	 * @return true：表示可の場合 false：表示否の場合
	 */	
	public boolean isValueDisplayEnable(){
		// Inclusive range 0 to 99999: 99999 is shown, but 100000 and any negative value are not.
		// The long field is compared against the widened int bounds.
		if(BALANCE_MIN <= this.balanceValue && this.balanceValue <= BALANCE_MAX){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 残高上限額の表示可否区分を返す<br/>
	 *
	 * @return true：表示可の場合 false：表示否の場合
	 */	
	public boolean isLimitDisplayEnable(){
		// Same inclusive 0 to 99999 rule for the limit, checked on its own, so a shown balance
		// does not imply a shown limit.
		if(LIMIT_MIN <= this.balanceLimit && this.balanceLimit <= LIMIT_MAX){
			return true;
		}else{
			return false;
		}
	}
	
	
	/**
	 * 残高サービスのデータ内容を文字列で取得する<br/>
	 * （デバッグ用）<br/>
	 *
	 * @return 残高サービスのデータ内容
	 */	
	@Override
	public  String toString() {
	    return "BalanceServiceItem[" 
	    	+ serviceId + ", " 
	        + serviceVersion + ", " 
	        + serviceName + ", " 
	        + cooperativeKind + ", " 
	    	+ packageName + ", " 
	        + hashValue + ", " 
	        + applicationKind + ", " 
	        + applicationUrl + ", " 
	        + webUrl + ", " 
	        + balanceValue + ", " 
	        + balanceLimit + "]";
	}

}
