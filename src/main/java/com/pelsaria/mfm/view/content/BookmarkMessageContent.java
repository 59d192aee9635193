/*
 * Shows a single-message screen: an info icon plus one text line, whose string resource is set
 * with setMessageId. start stamps the screen, then sets the main content's titles, option menu
 * flags, tabs and action items.
 */
package com.pelsaria.mfm.view.content;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsaria.analysis.AnalysisManager;
import com.pelsaria.analysis.MfmStamp;
import com.pelsaria.mfm.main.R;
import com.pelsaria.mfm.view.Content;
import com.pelsaria.mfm.view.MainContentView;

// 2-4：ブックマークメッセージ画面
public class BookmarkMessageContent extends Content {
    /**
     * Holds the same flag values as BookmarkListContent's set, in a separate object filled once in
     * the static block.
     */
    static final MainContentView.OptionsMenuFlags OPTIONS_MENU = new MainContentView.OptionsMenuFlags();
    private TextView messageView;
    
    static {
        OPTIONS_MENU.update = true;
        OPTIONS_MENU.usedMemory = true;
        OPTIONS_MENU.supportMenu = true;
        OPTIONS_MENU.ccSettings = true;
        OPTIONS_MENU.disclaimerMenu = false;
        OPTIONS_MENU.modelchangeMenu = false;
        OPTIONS_MENU.helpMenu = true;
    }
    
    /**
     * コンストラクタ
     * @param activity Activity コンテキスト用
     */
    public BookmarkMessageContent(Activity activity) {
        super(activity);
        view = inflater.inflate(R.layout.content_message, null);
        
        ImageView ivSvcMsgIcon = (ImageView) view.findViewById(R.id.iv_svc_msg_icon);
        ivSvcMsgIcon.setImageResource(R.drawable.ic_support_info);

        messageView = (TextView) view.findViewById(R.id.tv_svc_msg);
        // A selected TextView can run its marquee when its layout enables one.
        messageView.setSelected(true);
    }
    
    /**
     * rid is a string resource id. It replaces the current text and can be called before or after
     * start.
     */
    public void setMessageId(int rid) {
        messageView.setText(rid);
    }
    
    /**
     * Content開始処理を行う
     */
    public void start() {
        AnalysisManager.stamp(MfmStamp.Event.SCREEN_CID_2_4);
        super.start();
        // 画面の設定
        mainContent.turnOnSiteFrame();
        mainContent.setMainTitle(R.string.cnt_title_24);
        mainContent.setSubTitle(R.string.cnt_detail_24);

        // オプションメニューの設定
        mainContent.setOptionsMenuFlags(OPTIONS_MENU);
        // タブメニュー
        mainContent.setTabMenuStatus(MainContentView.TabStatus.ENABLED, MainContentView.TabStatus.SELECTED, MainContentView.TabStatus.ENABLED, MainContentView.TabStatus.ENABLED, MainContentView.TabStatus.ENABLED);
        // 下部ボタン
        mainContent.setActionItemsStatus();
    }
    /**
     * FunctionCodeを取得する
     */
    @Override
    public int getFunctionCode() {
        return 16;
    }
    
    /**
     * ClassCodeを取得する
     */
    @Override
    public int getClassCode() {
        // Fixed class code for this screen; the function code is the shared 16.
        return 75;
    }
}
