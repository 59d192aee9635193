/*
 * A ServiceItem extended with an AID and a key-availability flag. The constructor copies every
 * field of a given ServiceItem and then sets the two extras.
 */
package com.pelsaria.mfmctrl.data;

/**
 * CCサービス１つ分の情報を保持するクラス
 */
public class CCServiceItem extends ServiceItem {
	
	/**
	 * AID<br/>
	 * ・UiccReaderを使用しての残額読取リクエストの場合は有効となる<br/>
	 */
	public String aid = null;

	/**
	 * 民間交通用鍵が使用可能かどうかの判断用情報<br/>
	 * ・ 鍵使用が可能な場合、true<br/>
	 * ・ 鍵使用が不可能な場合、false<br/>
	 */
	public boolean enable = false;

	/**
	 * コンストラクタ
	 * @param service サービス情報
	 * @param aid AID
	 * @param enable	鍵使用可否
	 */
	public CCServiceItem(ServiceItem service, String aid, boolean enable) {
		// This copies field by field, so iconData refers to the same array as the source item, and
		// changes to its bytes show in both.
		super(service.serviceId, service.serviceVersion, service.serviceName,
				service.serviceProviderName, service.cooperativeKind, service.packageName,
				service.hashValue, service.applicationKind, service.applicationUrl, service.webUrl,
				service.displayPriority, service.iconData);
		// Passing null keeps aid at its default.
		this.aid = aid;
		this.enable = enable;
	}
	
	/**
	 * CCサービスのデータ内容を文字列で取得する。デバッグ用
	 * @return CCサービスのデータ内容
	 */
    @Override
	public  String toString() {
		// Unlike ServiceItem.toString, this output leaves out displayPriority and the icon length,
		// and ends with aid and enable.
		StringBuffer buf = new StringBuffer();
		buf.append("CCServiceItem[");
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
		buf.append(this.aid);
		buf.append(", ");
		buf.append(this.enable);		
		buf.append("]");
		return buf.toString();
	}
}
