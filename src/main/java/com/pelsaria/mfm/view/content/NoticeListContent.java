/*
 * Shows the received notices as a list and keeps the unread badge and the status-bar notification
 * in step with it. The constructor builds the badge and the list, then registers itself for
 * notice-arrival callbacks. Each arrival rebuilds both on the UI thread. Each row carries its
 * notice ID in a view tag, and a click sends that ID to the notice detail state. Icons are taken
 * from an in-memory bitmap list when present. Otherwise a default icon is shown while the bitmap
 * is fetched asynchronously, then put on screen and added to the list.
 */
package com.pelsaria.mfm.view.content;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsaria.analysis.AnalysisManager;
import com.pelsaria.analysis.MfmStamp;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.mfm.MfmAppData;
import com.pelsaria.mfm.MfmStateId;
import com.pelsaria.mfm.MfmTransferData_NoticeID;
import com.pelsaria.mfm.main.R;
import com.pelsaria.mfm.view.Content;
import com.pelsaria.mfm.view.MainContentView;
import com.pelsaria.mfm.view.ViewHandler;
import com.pelsaria.mfmnotice.MessageReceiveListener;
import com.pelsaria.mfmnotice.NoticeManager;
import com.pelsaria.mfmnotice.data.NoticeData;

import java.util.ArrayList;
import java.util.List;

/**
 * お知らせコンテンツ
 */
public class NoticeListContent extends Content implements MessageReceiveListener {

    /**
     * Unlike the message-only screens, this menu also turns on ccSettings.
     */
    static final MainContentView.OptionsMenuFlags OPTIONS_MENU = new MainContentView.OptionsMenuFlags();
    static {
        OPTIONS_MENU.update          = true;
        OPTIONS_MENU.usedMemory      = true;
        OPTIONS_MENU.supportMenu     = true;
        OPTIONS_MENU.ccSettings      = true;
        OPTIONS_MENU.disclaimerMenu  = false;
        OPTIONS_MENU.modelchangeMenu = false;
        OPTIONS_MENU.helpMenu        = true;
    }

    /** メッセージ表示領域 */
    protected MessageHelper messageHelper;

    /** お知らせアイコンリスト */
    protected List<NoticeImageData> noticeIconList;

    /**
     * コンストラクタ
     *
     * @param activity Activity
     * @param mcv MainContentView
     */
    public NoticeListContent(Activity activity, MainContentView mcv) {
        super(activity);

        // The parent view must be set before the list is built below. noticeBadgeSetting uses
        // mainContent.
        setParentView(mcv);
        view = inflater.inflate(R.layout.content_notice, null);

        // The helper looks up ll_warning inside this content view, so it must be created after the
        // inflate. The badge and the list are then built right here in the constructor, and the
        // receive listener is registered last.
        messageHelper = new MessageHelper(activity, view);

        // お知らせアイコンリストの初期化
        noticeIconList = new ArrayList<NoticeImageData>();

        // バッジ表示設定
        noticeBadgeSetting();

        // リスト生成
        createNoticeList();

        //お知らせを受け取った場合のためにリスナーを登録
        NoticeManager.getInstance(appContext).registerNoticeReceiveListener(this);
    }

    /**
     * コンテンツの開始
     */
    public void start() {
        // The screen stamp comes first and the notification is deleted last, after the frame has
        // been set up.
        AnalysisManager.stamp(MfmStamp.Event.SCREEN_CID_4_2);
        super.start();
        // This turns the site frame off, while the message screens turn it on.
        mainContent.turnOffSiteFrame();
        mainContent.setMainTitle(R.string.cnt_title_42);
        mainContent.setSubTitle(R.string.cnt_detail_42);
        mainContent.setOptionsMenuFlags(OPTIONS_MENU);
        // All five tabs are usable, and the fifth is shown as the selected one.
        mainContent.setTabMenuStatus(
            MainContentView.TabStatus.ENABLED,
            MainContentView.TabStatus.ENABLED,
            MainContentView.TabStatus.ENABLED,
            MainContentView.TabStatus.ENABLED,
            MainContentView.TabStatus.SELECTED);
            // Opening the list counts as seeing the notices, so the status-bar notification is
            // removed.
            mainContent.setActionItemsStatus();

            // 通知バーを削除する
            NoticeManager.getInstance(appContext).deleteNotification();
    }

    /**
     * タブ設定をおこなう
     */
    public void noticeBadgeSetting() {
        //未読件数でタブ設定を変更
        try {
            // A count of 0 or less turns the badge off, and 1 or more turns it on. For example, 3
            // unread turns it on. Any exception is swallowed and leaves the badge unchanged.
            int unread = NoticeManager.getInstance(appContext).unreadCount();
            if(unread==0){
                mainContent.turnOffNewNoticeBadge();
            }else if(unread>=1){
                mainContent.turnOnNewNoticeBadge();
            }else{
                mainContent.turnOffNewNoticeBadge();
            }
        }catch(Exception e){
            //バッジ表示不要なので、例外の捕捉のみ
        }
    }

    /**
     * リストを生成する
     */
    public void createNoticeList(){

        try {
            // The old messages and rows are cleared first, so repeated calls never stack
            // duplicates.
            messageHelper.clear();

            List<NoticeData> list = 
                NoticeManager.getInstance(appContext).getNoticeDataList();

            ViewGroup contentFrame = (ViewGroup)view.findViewById(R.id.ll_content_list);
            contentFrame.removeAllViews();

            // Both a null list and an empty list show the same info message and add no rows.
            if(list == null) {
                messageHelper.addMessage(R.string.info_msg_11);
            }else if(list.size()==0){
                messageHelper.addMessage(R.string.info_msg_11);
            }else{
                // The running index puts the rows in list order, for example indexes 0, 1, 2 for
                // three notices.
                int noticenum = 0;
                for (NoticeData item : list) {
                    View itemLayout;
                    // Unread notices use one row layout and all other statuses use a second one. A
                    // null status throws here and goes to the catch below.
                    if(item.status.equals(NoticeData.STATUS_UNREAD)){
                        itemLayout = inflater.inflate(R.layout.item_notice_list, null);
                    }else{
                        itemLayout = inflater.inflate(R.layout.item_notice2_list, null);
                    }
                    View itemView = itemLayout.findViewById(R.id.ll_item_notice);
                    itemView.setOnClickListener(new NoticeListClickListener());
                    NoticeViewHolder holder = new NoticeViewHolder();

                    holder.icon = (ImageView)itemLayout.findViewById(R.id.iv_notice_icon);
                    holder.title = (TextView)itemLayout.findViewById(R.id.tv_notice_title);

                    holder.noticeID = item.noticeId;
                    // The tag is the only link from a row to its notice. The click listener reads
                    // noticeID from it.
                    itemView.setTag(holder);

                    holder.title.setText(item.title);

                    // This may start an asynchronous fetch that later replaces the icon in this
                    // row.
                    setNoticeIcon(item, holder.icon);

                    contentFrame.addView(itemLayout, noticenum++);
                }
            }

        }catch(Exception e){
            // Any failure while building the list is logged and turned into a fatal-error
            // transition.
            String errorId = MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, this, e);
            transferFatalError(errorId);
        }

    }

    /**
     * アイコンをセットする
     *
     * @param nd お知らせデータ
     * @param iv アイコン表示先
     */
    public void setNoticeIcon(NoticeData nd, ImageView iv){

        Bitmap image = null;

        // Linear search of the cache by notice ID. The first match wins.
        for (NoticeImageData iconData : noticeIconList) {
            if(iconData.noticeId.equals(nd.noticeId)){
                image = iconData.image;
                break;
            }
        }

        // On a cache miss, the default icon shows at once. The fetch callback replaces it only if
        // a bitmap arrives.
        if(image != null){
            iv.setImageBitmap(image);
        }else{
            // アイコンセット
            iv.setImageResource(R.drawable.win_icon_svc_default);
            // アイコンデータを非同期で取得する
            NoticeManager.getInstance(appContext).getIconData(nd, new NoticeIconGetListener(iv));
        }
    }

    /**
     * Adds an entry to the list without checking for an existing one with the same ID.
     */
    public void setInternalNoticeIcon(String nid, Bitmap image){
        noticeIconList.add(new NoticeImageData(nid, image));
    }

    /**
     * お知らせ受信時にバッジとリストを更新する
     */
    public void onReceiveMessage(){
        // Arrival callbacks may come off the UI thread, so the rebuild is posted through
        // ViewHandler.
        if(!activity.isFinishing()){
            ViewHandler.getInstance().runUIThread(activity, new ViewHandler.UIRunnable() {
                public void run() throws Exception {
                    noticeBadgeSetting();
                    createNoticeList();
                }
            });
        }else{
            //画面が閉じている場合は受信リスナーを終了させる
            NoticeManager.getInstance(appContext).registerNoticeReceiveListener(null);
        }
    }

    // Viewホルダ情報
    private static class NoticeViewHolder {
        private ImageView icon;
        private String noticeID;
        private TextView title;
    }

    private static class NoticeImageData {
        private String noticeId;
        private Bitmap image;

        private NoticeImageData(String nid, Bitmap image) {
            noticeId = nid;
            this.image = image;
        }
    }

    // リストクリック時のリスナ
    private class NoticeListClickListener implements View.OnClickListener {
        /**
         * The stamp is recorded before the tag is read, so it counts clicks even when the
         * transition later fails.
         */
        public void onClick(View v) {
            AnalysisManager.stamp(MfmStamp.Event.ACTION_CID_4_2_LIST_ITEM_CLICK);
            try{
                NoticeViewHolder holder = (NoticeViewHolder) v.getTag();
                String nid = holder.noticeID;
                MfmTransferData_NoticeID mtd = new MfmTransferData_NoticeID();
                mtd.notificationID = nid;
                // The detail state gets the notice ID through a transfer data object.
                transferState(MfmStateId.COMMANDID_TRANCE_NOTICEDETAIL, mtd);

            }catch(Exception e){
                String errorId = MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, NoticeListContent.this, e);
                transferFatalError(errorId);
            }
        }
    }

    /**
     * 画像を取得するFinishListener
     */
    public interface FinishListener {
        /**
         * Callback for an asynchronous icon fetch, passing the notice ID and its bitmap.
         */
        void finish(String noticeID, Bitmap image);
    }

    private class NoticeIconGetListener implements FinishListener{
        /**
         * Bound to the main looper, so the posted work below runs on the UI thread where ImageView
         * may be changed.
         */
        final Handler mHandler = new Handler(Looper.getMainLooper());

        /**
         * The row icon that this fetch updates.
         */
        private ImageView _iv;

        public NoticeIconGetListener(ImageView iv){
            _iv = iv;
        }

        @Override
        public void finish(final String noticeID, final Bitmap image) {
            // The worker thread only posts to the main handler, and all view work happens on the
            // UI thread.
            Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.post(new Runnable() {
                                public void run() {
                                    try{
                                        // A null bitmap leaves the default icon in place and adds
                                        // nothing to the cache.
                                        if(image != null){
                                            _iv.setImageBitmap(image);
                                            // Caching the bitmap lets the next createNoticeList
                                            // show it without fetching again.
                                            setInternalNoticeIcon(noticeID, image);
                                        }
                                    }catch(Exception e){
                                        //処理なし
                                    }
                                }
                            });
                    }
                });
            thread.start();
        }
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
        return 105;
    }

}
