package com.pelsaria.mfm.view;

import android.app.Activity;

import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.mfm.view.content.BalanceGroup;
import com.pelsaria.mfm.view.content.BookmarkGroup;
import com.pelsaria.mfm.view.content.NoticeGroup;
import com.pelsaria.mfm.view.content.ServiceListGroup;

/**
 *  Contentのグループ化.<br>
 * <br>
 * 各々のワークエリア(グループ)を初めて使う時だけそのクラスをnewして確保する<br>
 * その後newするのは別の業務処理を起動する場合、Contentが破棄された場合。<br>
 * <br>
 */
public class ContentGroupManager implements FunctionCodeInterface {

	/**
	 * サービスリストワークエリア
	 */
	private ServiceListGroup service;

	/**
	 * ブックマークワークエリア .<br>
	 */
	private BookmarkGroup bookmark;

	/**
	 * 残高照会ワークエリア
	 */
	private BalanceGroup balance;

	/**
	 * お知らせワークエリア
	 */
	private NoticeGroup notice;

	/**
	 * サービスリストグループの取得
	 * 
	 * @param activity {@link Activity}
	 * @return {@link ServiceListGroup}
	 */
	public ServiceListGroup getServiceListGroup(Activity activity) {

		// Created on first use only. Later calls return the same group and ignore the activity
		// argument.
		if (service == null) {
			service = new ServiceListGroup(activity);
		}
		return service;
	}

	/**
	 * ブックマークグループの取得
	 * 
	 * @param activity {@link Activity}
	 * @return {@link BookmarkGroup}
	 */
	public BookmarkGroup getBookmarkGroup(Activity activity) {
		if (bookmark == null) {
			bookmark = new BookmarkGroup(activity);
		}
		return bookmark;
	}

	/**
	 * 残高照会グループの取得
	 * 
	 * @param activity {@link Activity}
	 * @return {@link BalanceGroup}
	 */
	public BalanceGroup getBalanceGroup(Activity activity) {
		if (balance == null) {
			balance = new BalanceGroup(activity);
		}
		return balance;
	}

	/**
	 * お知らせグループの取得
	 * 
	 * @param activity {@link Activity}
	 * @param mainContent {@link MainContentView}
	 * @return {@link NoticeGroup}
	 */
	public NoticeGroup getNoticeGroup(Activity activity, MainContentView mainContent) {

		if (notice == null) {
			// Same lazy rule: activity and mainContent only count on the first call.
			notice = new NoticeGroup(activity, mainContent);
		}
		return notice;
	}

	/**
	 * ワークエリアクリア(お知らせを除く)<br>
	 * <br>
	 * サービスリスト・ブックマーク・残高照会のグループを初期化する。<br>
	 * 条件を変えて新たなContentGroupが必要な理由で一旦ActivityがDestroyされて<br>
	 * そのActivityで再度ContentGroupを作成する場合に実行する。<br>
	 * ContentGroupはnewでActivityが管理している場合には変数に残さず<br>
	 * 次のActivityでnewするのが望ましい<br>
	 * <br>
	 */
	public void clear() {
		// The next getter call after this builds a new group with the activity then given, while
		// notice is kept. Groups already handed out keep working but are no longer returned.
		service = null;
		bookmark = null;
		balance = null;
	}


	/**
	 * @return 機能コード
	 */
	public int getFunctionCode() {
		return 16;
	}

	/**
	 * @return クラスコード
	 */
	public int getClassCode() {
		return 62;
	}

}
