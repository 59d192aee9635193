/*
 * Shows one notice, looked up by id through NoticeManager. A missing or expired notice goes to the
 * expired-notice state. Otherwise an unread notice is marked read and title and message are filled
 * in. A link button opens the notice's scheme in the market app or a browser. Icon and image are
 * requested and arrive through two listeners that post view updates to the main thread. Any
 * exception in the constructor is logged and ends in transferFatalError.
 */
package com.pelsaria.mfm.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsaria.analysis.AnalysisManager;
import com.pelsaria.analysis.MfmStamp;
import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.cmnview.BaseWindowView;
import com.pelsaria.mfm.MfmAppData;
import com.pelsaria.mfm.MfmStateId;
import com.pelsaria.mfm.main.R;
import com.pelsaria.mfm.view.content.NoticeListContent;
import com.pelsaria.mfmlib.MfmAppContext;
import com.pelsaria.mfmlib.launch.AppLauncher;
import com.pelsaria.mfmnotice.NoticeManager;
import com.pelsaria.mfmnotice.data.NoticeData;

/**
 * おしらせ詳細トップ画面
 *
 */
public class NoticeDetailMainView extends BaseWindowView implements
    FunctionCodeInterface {

    /**
     * Set first in the constructor and later used by startBrowser and startMarket.
     */
    private MfmAppContext context;
    
    /**
     * Notice being shown; null when the id is unknown, and read by the link button's click
     * handler.
     */
    private NoticeData _myData;

    /**
     * コンストラクタ
     * 
     * @param activity
     * @param noticeID 表示するおしらせのID
     */
    public NoticeDetailMainView(final Activity activity, final String noticeID) {
        super(activity);
        try {
            this.context =
                (MfmAppContext) MfmAppData.getInstance().appContext;

            // The layout is set before any lookup so the findViewById calls below find its views.
            activity.setContentView(R.layout.win_notice_detail);

            // 表示するデータを取得
            this._myData = NoticeManager.getInstance(this.context).getNoticeData(noticeID);
            
            // This stamp runs before the null check, so it can be passed a null notice.
            AnalysisManager.stamp(MfmStamp.Event.SCREEN_WID_12_1, this._myData);
            
            // A missing notice and an expired one both lead to the same expired-notice state; no
            // views are filled in either case.
            if (this._myData == null) {
                // アプリ内情報がない場合
                transferState(MfmStateId.COMMANDID_TRANCE_NOTICE_EXPIRED);
            } else {
                // 有効期限チェック
                if (_myData.isExpired()) {
                    // 有効期限切れの場合
                    transferState(MfmStateId.COMMANDID_TRANCE_NOTICE_EXPIRED);
                } else {
                    // 未読の場合は既読になる。
                    if (_myData.status.equals(NoticeData.STATUS_UNREAD)) {
                        // Only the first viewing of an unread notice marks it read and stamps the
                        // open event.
                        NoticeManager.getInstance(this.context).setReadStatus(noticeID);
                        AnalysisManager.stamp(MfmStamp.Event.AUTO_DUMP_OPEN_MESSAGE, this._myData);
                    }

                    TextView title = (TextView) activity.findViewById(R.id.tv_nd_title);
                    title.setText(this._myData.title);
                    
                    ImageView imgIcon = (ImageView) activity.findViewById(R.id.iv_nd_icon);
                    // The default icon shows until the icon listener delivers a bitmap.
                    imgIcon.setImageResource(R.drawable.win_icon_svc_default);
                    
                    TextView message = (TextView) activity.findViewById(R.id.tv_nd_detailMsg);
                    message.setText(this._myData.message);

                    ImageView messageImage = (ImageView) activity.findViewById(R.id.iv_nd_msgIcon);
                    // The message image stays hidden, and the text shown, until the image listener
                    // gets a non-null bitmap.
                    messageImage.setVisibility(View.GONE);
                    
                    // ボタン制御
                    Button btn = (Button) activity.findViewById(R.id.b_nd_link);
                    btn.setText(R.string.btn_msg_056);
                    btn.setVisibility(View.VISIBLE);
                    
                    btn.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_12_1_LINK, _myData);

                            String url = _myData.scheme;
                            // Schemes starting with "market:" open the market app; any other value
                            // goes to the standard browser.
                            if (url.startsWith("market:")) {
                                startMarket(url);
                            }else {
                                startBrowser(url);                                
                            }
                        }
                    });
                    

                    // アイコン・画像設定
                    NoticeManager.getInstance(this.context).getIconData(this._myData, new NoticeDetailIconGetListener(imgIcon));
                    // Results arrive through the listeners' finish methods, which apply them on
                    // the main thread whenever NoticeManager calls back.
                    NoticeManager.getInstance(this.context).getImageData(this._myData, new NoticeDetailImageGetListener(message, messageImage));

                    // Called only on the path where the notice is shown.
                    NoticeManager.getInstance(context).deleteNotification();
                }
            }
        } catch (Exception e) {
            // Any exception from lookup, state changes or view setup in the constructor ends here.
            final String errorId =
                MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, this, e);
            this.transferFatalError(errorId);
        }
    }

    /**
     * 外部ブラウザを起動する
     * 
     * @param url 開くURL
     */
    public void startBrowser(String url) {
        try {
            AppLauncher appLauncher =
                new AppLauncher(this.context, AppLauncher.STANDARD_BROWS_APP, url);
            appLauncher.startApplication();
        } catch (Exception e) {
            // A launch failure moves to the invalid-notice state instead of a fatal error.
            this.transferState(MfmStateId.COMMANDID_TRANCE_NOTICE_INVALID);
        }
    }

    /**
     * マーケットアプリを起動する
     * 
     * @param url 開くURL
     */
    public void startMarket(String url) {
        try {
            AppLauncher appLauncher =
                new AppLauncher(this.context, AppLauncher.ANDROID_MARKET_APP, url);
            // Same as startBrowser, but with the market app as target.
            appLauncher.startApplication();
        } catch (Exception e) {
            this.transferState(MfmStateId.COMMANDID_TRANCE_NOTICE_INVALID);
        }
    }
    
    @Override
    public int getClassCode() {
        return 100;
    }

    @Override
    public int getFunctionCode() {
        return 16;
    }

    /**
     * アイコン取得処理のリスナ
     * 
     */
    private class NoticeDetailIconGetListener implements NoticeListContent.FinishListener {
        /**
         * Bound to the main looper, so posted work runs on the UI thread no matter which thread
         * calls finish.
         */
        final Handler mHandler = new Handler(Looper.getMainLooper());
        private ImageView _iv;
        
        /**
         * コンストラクタ
         * 
         * @param iv アイコンを表示するImageView
         */
        public NoticeDetailIconGetListener(ImageView iv) {
            _iv = iv;
        }

        @Override
        public void finish(String noticeID, final Bitmap image) {
            // The new thread only posts to mHandler; the bitmap is set on the main thread, not on
            // this thread.
            Thread _thread = new Thread(new Runnable() {
                public void run() {
                    mHandler.post(new Runnable() {
                        public void run() {
                            try {
                                // A null bitmap leaves the default icon.
                                if (image != null) {
                                    _iv.setImageBitmap(image);
                                }
                            } catch (Exception e) {
                                // 例外は無視する
                            }
                        }
                    });
                }
            });
            // 非同期処理実行
            _thread.start();
        }
    }

    /**
     * 画像取得処理のリスナ
     * 
     */
    private class NoticeDetailImageGetListener implements NoticeListContent.FinishListener {
        final Handler mHandler = new Handler(Looper.getMainLooper());
        private TextView _msg;
        private ImageView _msgImage;

        /**
         * コンストラクタ
         * 
         * @param msg 画像取得時に非表示化するTextView
         * @param msgImage 画像を表示するImageView
         */
        public NoticeDetailImageGetListener(TextView msg, ImageView msgImage) {
            _msg = msg;
            _msgImage = msgImage;
        }

        @Override
        public void finish(String noticeID, final Bitmap image) {
            Thread _thread = new Thread(new Runnable() {
                public void run() {
                    mHandler.post(new Runnable() {
                        public void run() {
                            try {
                                // Only a non-null bitmap swaps the message text for the image;
                                // otherwise the text stays visible.
                                if (image != null) {
                                    _msgImage.setImageBitmap(image);
                                    _msgImage.setVisibility(View.VISIBLE);
                                    _msg.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                // 例外は無視する
                            }
                        }
                    });
                }
            });
            
            // 非同期処理実行
            _thread.start();
        }
    }
}
