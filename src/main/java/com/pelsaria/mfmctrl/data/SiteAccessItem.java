/*
 * Holds a service ID and version plus a saved bookmark status kind and a category ID. Ordering
 * comes from BaseServiceItem's compareTo, so items sort by serviceId only.
 */
package com.pelsaria.mfmctrl.data;

/**
 * サービス１つ分の情報を保持するクラス
 */
public class SiteAccessItem extends BaseServiceItem {
	
	/**
	 * 保存用ブックマーク状態区分<br/>
	 */
	public String bookmarkStatusKind;

	/**
	 * カテゴリーID
	 */
	public String bookmarkCategoryId;
	
	/**
	 * コンストラクタ
	 * @param serviceId サービスＩＤ
	 * @param serviceVersion サービスバージョン
	 * @param bookmarkStatusKind 保存用ブックマーク状態区分
	 * @param bookmarkCategoryId カテゴリーID
	 */
	public SiteAccessItem(String serviceId, String serviceVersion, String bookmarkStatusKind, String bookmarkCategoryId) {
		// Sets serviceId and serviceVersion, which compareTo and toString read.
		super(serviceId, serviceVersion);
		
		this.bookmarkStatusKind = bookmarkStatusKind;
		this.bookmarkCategoryId = bookmarkCategoryId;
	}
	
	/**
	 * サービス・カテゴリー格納クラスのデータ内容を文字列で取得する。デバッグ用
	 * @return サービス・カテゴリー格納クラスのデータ内容
	 */
    @Override
	public  String toString() {
		// The output follows field order, for example SiteAccessItem[id, version, status,
		// category].
		StringBuffer buf = new StringBuffer();
		buf.append("SiteAccessItem[");
		buf.append(this.serviceId);
		buf.append(", ");
		buf.append(this.serviceVersion);
		buf.append(", ");
		buf.append(this.bookmarkStatusKind);
		buf.append(", ");
		buf.append(this.bookmarkCategoryId);
		buf.append("]");

		return buf.toString();
	}

}
