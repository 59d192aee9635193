/*
 * Wraps the notice list in a content group. Construction builds the list content against the given
 * main view. start() makes the list the current child before the group start runs. refresh()
 * rebuilds the unread badge and the list, and it clears the status-bar notification only while the
 * group is active.
 */
package com.pelsaria.mfm.view.content;

import android.app.Activity;

import com.pelsaria.mfm.view.ContentGroup;
import com.pelsaria.mfm.view.MainContentView;
import com.pelsaria.mfmnotice.NoticeManager;

/**
 * お知らせグループコンテンツ
 */
public class NoticeGroup extends ContentGroup {

    /** お知らせメッセージリスト利用領域 */
    protected NoticeListContent noticeList;

    /**
     * コンストラクタ
     *
     * @param activity Activity
     * @param mcv MainContentView
     */
    public NoticeGroup(Activity activity, MainContentView mcv) {
        super(activity);

        setParentView(mcv);
        // The list is built here, once per group, and start() and refresh() both reuse it.
        noticeList = new NoticeListContent(activity, mcv);
    }

    /**
     * 表示更新リクエストを処理する
     */
    public void refresh() {
        // The badge is updated before the list is rebuilt. Both read the notice manager's current
        // data.
        noticeList.noticeBadgeSetting();
        noticeList.createNoticeList();
        // When the group is not active, the notification stays in the status bar.
        if (active){
            // 表示コンテンツに存在するため、通知バーを削除する
            NoticeManager.getInstance(appContext).deleteNotification();
        };
    }

    /**
     * コンテンツの開始
     */
    public void start() {
        // The current child must be set before super.start(), so the group starts the list
        // content.
        setCurrent(noticeList);
        super.start();
    }

    /**
     * CMNLIB実装メソッド(機能コード取得)
     *
     * @return 機能コード
     */
    public int getFunctionCode() {
        return 16;
    }

    /**
     * CMNLIB実装メソッド(種別コード取得)
     *
     * @return 種別コード
     */
    public int getClassCode() {
        return 104;
    }

}
