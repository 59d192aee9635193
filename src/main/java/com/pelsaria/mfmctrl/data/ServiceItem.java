package com.pelsaria.mfmctrl.data;

/**
 * システムに保持されるサービス１つ分の情報
 */
public class ServiceItem extends BaseServiceItem {
	
	/**
	 * サービス名称<br/>
	 */
	public String serviceName;
	
	/**
	 * サービス提供者名称<br/>
	 */
	public String serviceProviderName;
	
	/**
	 * 連携区分<br/>
	 * ・「A」：IC共用＆WEB連携<br/>
	 * ・「　」：IC独立＆WEB独立（サービス上表記されない）<br/>
	 */
	public String cooperativeKind;
	
	/**
	 * ＩＣアプリのパッケージ名<br/>
	 */
	public String packageName;
	
	/**
	 * ＩＣアプリハッシュ値
	 */
	public String hashValue;
	
	/**
	 * ＩＣアプリ起動種別<br/>
	 * ・「A」：ＩＣアプリ起動＆ＷＥＢ起動 <br/>
	 * 　　　「B」：ＩＣアプリ起動のみ<br/>
	 */
	public String applicationKind;

	/**
	 * ＩＣアプリ起動ＵＲＬ<br/>
	 */
	public String applicationUrl;
	
	/**
	 * WEB 起動URL
	 */
	public String webUrl;
	
	/**
	 * 表示順
	 */
	public long displayPriority;

	/**
	 * アイコンデータ
	 */
	public byte[] iconData;
	
	/**
	 * コンストラクタ
	 * @param serviceId サービスID
	 * @param serviceVersion サービスバージョン
	 * @param serviceName サービス名称
	 * @param serviceProviderName サービス提供者名称
	 * @param cooperativeKind 連携区分
	 * @param packageName ＩＣアプリのパッケージ名
	 * @param hashValue ＩＣアプリのハッシュ値
	 * @param applicationKind ＩＣアプリ起動種別
	 * @param applicationUrl ＩＣアプリ起動URL
	 * @param webUrl WEB 起動URL
	 * @param displayPriority 表示順
	 * @param iconData アイコンデータ
	 */
	public ServiceItem(String serviceId, String serviceVersion,
			String serviceName, String serviceProviderName, String cooperativeKind,
			String packageName, String hashValue, String applicationKind, 
			String applicationUrl, String webUrl, long displayPriority, byte[] iconData) {

		// Service ID and version go to BaseServiceItem, so compareTo sorts by service ID and
		// ignores displayPriority.
		super(serviceId, serviceVersion);

		// Other values are stored unchecked; cooperativeKind and applicationKind are not tested
		// against the documented codes.
		this.serviceName = serviceName;
		this.serviceProviderName = serviceProviderName;
		this.cooperativeKind = cooperativeKind;
		this.packageName = packageName;
		this.hashValue = hashValue;
		this.applicationKind = applicationKind;
		this.applicationUrl = applicationUrl;
		this.webUrl = webUrl;
		this.displayPriority = displayPriority;
		// The array reference is stored, not copied. Changes to the caller's array show here and
		// in any CCServiceItem built from this item.
		this.iconData = iconData;
	}
	
	/**
	 * サービス情報格納クラスのデータ内容を文字列で取得する。デバッグ用
	 * @return サービス情報格納クラスのデータ内容
	 */
	@Override
	public  String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("ServiceItem[");
		buf.append(this.serviceId);
		buf.append(", ");
		buf.append(this.serviceVersion);
		buf.append(", ");
		buf.append(this.serviceName);
		buf.append(", ");
		buf.append(this.serviceProviderName);
		buf.append(", ");
		buf.append(this.cooperativeKind);
		buf.append(", ");
		buf.append(this.packageName);
		buf.append(", ");
		buf.append(this.hashValue);
		buf.append(", ");
		buf.append(this.applicationKind);
		buf.append(", ");
		buf.append(this.applicationUrl);
		buf.append(", ");
		buf.append(this.webUrl);
		buf.append(", ");
		buf.append(this.displayPriority);
		buf.append(", ");
		// Only the icon length is printed, or "null" when there is no icon.
		buf.append(this.iconData!=null?this.iconData.length:null);
		buf.append("]");
		
		return buf.toString();
	}
}
