/*
 * Holds one bookmark: the service ID and version kept by BaseServiceItem, plus names, status and
 * cooperation kinds, launch kind, app and web URLs, description and category fields, all stored as
 * given. It inherits compareTo from BaseServiceItem, so bookmarks sort by serviceId alone,
 * ignoring the version and every bookmark field. toString gives a comma-separated debug line in
 * field order.
 */
package com.pelsaria.mfmctrl.data;

/**
 * ブックマーク情報<br/>
 *
 */
public class BookmarkItem extends BaseServiceItem{
	/**
	 * サービス名称<br/>
	 */
	public String serviceName;
	
	/**
	 * サービス提供者名称<br/>
	 */
	public String serviceProviderName;

	/**
	 * ブックマーク状態半区分<br/>
	 */
	public String bookmarkStatusKind;

	/**
	 * ブックマーク連携区分<br/>
	 */
	public String bookmarkCooperKind;

	/**
	 * ブックマークＡＰ起動種別<br/>
	 */
	public String bookmarkApKind;

	/**
	 * ブックマークＡＰ起動ＵＲＬ<br/>
	 */
	public String bookmarkApUrl;

	/**
	 * ブックマークＷｅｂ起動ＵＲＬ<br/>
	 */
	public String bookmarkWebUrl;

	/**
	 * ブックマーク説明文<br/>
	 */
	public String bookmarkExplanation;

	/**
	 * ブックマークカテゴリＩＤ<br/>
	 */
	public String bookmarkCategoryId;

	/**
	 * ブックマークカテゴリ名称<br/>
	 */
	public String bookmarkCategoryName;

	
	/**
	 * コンストラクタ
	 * @param serviceId サービスＩＤ
	 * @param serviceVersion サービスバージョン
	 * @param serviceName サービス名称
	 * @param serviceProviderName サービス提供者名称
	 * @param bookmarkStatusKind ブックマーク状態半区分
	 * @param bookmarkCooperKind ブックマーク連携区分
	 * @param bookmarkApKind ブックマークＡＰ起動種別
	 * @param bookmarkApUrl ブックマークＡＰ起動ＵＲＬ
	 * @param bookmarkWebUrl ブックマークＷｅｂ起動ＵＲＬ
	 * @param bookmarkExplanation ブックマーク説明文
	 * @param bookmarkCategoryId ブックマークカテゴリＩＤ
	 * @param bookmarkCategoryName ブックマークカテゴリ名称
	 */
	public BookmarkItem(String serviceId, String serviceVersion, String serviceName,
			String serviceProviderName, String bookmarkStatusKind, String bookmarkCooperKind,
			String bookmarkApKind, String bookmarkApUrl, String bookmarkWebUrl, 
			String bookmarkExplanation, String bookmarkCategoryId, String bookmarkCategoryName) {

		// Must run first; it sets serviceId and serviceVersion, which compareTo and toString read.
		super(serviceId, serviceVersion);

		// Each argument is assigned as passed, with no null or format check, so a null field
		// prints as "null" in toString.
		this.serviceName = serviceName;
		this.serviceProviderName = serviceProviderName;
		this.bookmarkStatusKind = bookmarkStatusKind;
		this.bookmarkCooperKind = bookmarkCooperKind;
		this.bookmarkApKind = bookmarkApKind;
		this.bookmarkApUrl = bookmarkApUrl;
		this.bookmarkWebUrl = bookmarkWebUrl;
		this.bookmarkExplanation = bookmarkExplanation;
		this.bookmarkCategoryId = bookmarkCategoryId;
		this.bookmarkCategoryName = bookmarkCategoryName;
	}

	/**
	 * ブックマークのデータ内容を文字列で取得する。<br/>
	 * デバッグ用<br/>
	 *
	 * @return ブックマークのデータ内容
	 */	
	@Override
	public  String toString() {
		// The output has the form BookmarkItem[id, version, name, provider, ...], with each field
		// separated by a comma and a space.
		StringBuffer buf = new StringBuffer();
		buf.append("BookmarkItem[");
		// The two fields inherited from BaseServiceItem lead the output, before the
		// bookmark-specific ones.
		buf.append(serviceId);
		buf.append(", ");
		buf.append(serviceVersion);
		buf.append(", ");
		buf.append(serviceName);
		buf.append(", ");
		buf.append(serviceProviderName);
		buf.append(", ");
		buf.append(bookmarkStatusKind);
		buf.append(", ");
		buf.append(bookmarkCooperKind);
		buf.append(", ");
		buf.append(bookmarkApKind);
		buf.append(", ");
		buf.append(bookmarkApUrl);
		buf.append(", ");
		buf.append(bookmarkWebUrl);
		buf.append(", ");
		buf.append(bookmarkExplanation);
		buf.append(", ");
		buf.append(bookmarkCategoryId);
		buf.append(", ");
		buf.append(bookmarkCategoryName);
		// The closing bracket comes after bookmarkCategoryName, the last field, with no trailing
		// separator.
		buf.append("]");
		
		return buf.toString();
	}
}
