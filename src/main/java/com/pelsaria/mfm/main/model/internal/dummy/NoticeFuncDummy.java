/*
 * Serves fixed in-memory notices and banners in place of a server-backed notice feature, with
 * every image read from the app's assets. The constructor stores the Context in a static field and
 * loads the banner bitmaps. The notice list is built during field initialization and shares an
 * asset-reading NetworkExpert that looks up _context only when connect is called, so it works only
 * after a constructor has run. syncServer, setReadStatus, setDetailAccess and cancel do nothing,
 * the enable flag lives in memory per instance, and orderBanner delivers banners on a new thread.
 */
package com.pelsaria.mfm.main.model.internal.dummy;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;

import com.pelsaria.mfm.main.model.NoticeFunc;
import com.pelsaria.mfm.main.model.info.BannerInfo;
import com.pelsaria.mfm.main.model.info.NoticeInfo;
import com.pelsaria.mfm.main.model.internal.main.net.NetworkExpert;
import com.pelsaria.mfm.main.model.internal.main.net.NetworkExpertException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/*
 * お知らせ機能ダミー処理
 */
public class NoticeFuncDummy implements NoticeFunc {

    /**
     * お知らせ最初の取得処理でお知らせ一覧の取得数
     */
    public static final int MAX_NOTICEINFO_LIST_CNT = 5;

    /**
     * バナー一覧取得数
     */
    public static final int MAX_BANNERINFO_LIST_CNT = 3;

    public static final int SLEEP_TIME = 1 * 60 * 1000;

    private static final int NEW_NOTICE_ID = 100;

    /**
     * 新着お知らせの件数
     */
    public static final int NEW_ARRIVAL_CNT = 3;

    /**
     * 未読お知らせの件数
     */
    private static final int UNREAD_COUNT = 1;

    /**
     * Static, so every instance reads the Context passed to the most recently constructed
     * instance.
     */
    private static Context _context = null;

    private static final boolean ORDER_BANNER_ERROR_FLG = false;

    /**
     * お知らせ設定の状態を保持します
     */
    private boolean _enable = true;

    /**
     * Answers requests from the assets instead of the network: request.url is opened as an asset
     * path, and the reply is HTTP 200 with no headers even when reading fails, in which case the
     * body is null.
     */
    private NetworkExpert _networkExpert = new NetworkExpert() {
        @Override
        public Response connect(Request request) throws NetworkExpertException {

            byte[] icon = null;

            // Resolved at call time; if no constructor has run yet, _context is null and this line
            // throws a NullPointerException, which is outside the try and so is not swallowed.
            AssetManager am = _context.getResources().getAssets();

            try (InputStream is = am.open(request.url)) {

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Copies in 1024-byte chunks until read returns -1, so an asset of any size is
                // read whole.
                byte[] buffer = new byte[1024];
                int len = 0;
                while (true) {
                    len = is.read(buffer);
                    if(len < 0) {
                        break;
                    }
                    baos.write(buffer, 0, len);
                }
                icon = baos.toByteArray();
            } catch (Exception e) {
                // Empty
            }

            // 応答データ設定
            return new Response(HttpURLConnection.HTTP_OK,  new HashMap<String, List<String>>(), icon);

        }
    };

    /**
     * お知らせダミー情報作成
     */
    private List<NoticeInfo> _noticeInfoList = Arrays.asList(
                new NoticeInfo[]{
                new NoticeInfo(
                    "1", "A", "0", "20160101000000", "20161001120000", "テストタイトル1", "テストメッセージ1", "notice_icon/", "icon.png", "noticeMessage1.png", "http://www.google.com", "1", "テストボタンメッセージ1", "1", _networkExpert),
                new NoticeInfo(
                    "2", "A", "0", "20160101000000", "20161001120000", "テストタイトル2", "テストメッセージ2", "notice_icon/", "icon.png", "noticeMessage2.png", "http://www.google.com", "0", "テストボタンメッセージ2", "1", _networkExpert),
                new NoticeInfo(
                    "3", "A", "0", "20160101000000", "20160701120000", "テストタイトル3", "テストメッセージ3", "notice_icon/", "icon.png", "noticeMessage3.png", "http://www.google.com", "0", "テストボタンメッセージ3", "1", _networkExpert),
                new NoticeInfo(
                    "4", "A", "0", "20160101000000", "20161001120000", "テストタイトル4", "テストメッセージ4", "notice_icon/", "icon.png", "noticeMessage4.png", "http://www.google.com", "0", "テストボタンメッセージ4", "1", _networkExpert),
                new NoticeInfo(
                    "5", "A", "0", "20160101000000", "20161001120000", "テストタイトル5", "テストメッセージ5", "notice_icon/", "icon.png", "noticeMessage5.png", "http://www.google.com", "0", "テストボタンメッセージ5", "1", _networkExpert),
                }
            );

    /**
     * Built in the constructor rather than as field initializers because getBannerImg needs
     * _context, which is only assigned in the constructor body.
     */
    List<BannerInfo> _bannerinfoList;
    List<BannerInfo> _defaultBannerinfoList;

    /**
     * デフォルトコンストラクタ
     *
     * @param context   Context
     */
    public NoticeFuncDummy(Context context) {
        _context = context;

        _bannerinfoList = Arrays.asList(
                new BannerInfo[]{
                        new BannerInfo("01", "banner_icon/banner01.png", getBannerImg("banner_icon/banner01.png"), "http://www.google.com", "20160101000000", "20160701120000", "20160601120000"),
                        new BannerInfo("02", "banner_icon/banner02.png", getBannerImg("banner_icon/banner02.png"), "http://www.google.com", "20160101000000", "20160701120000", "20160601120000"),
                        new BannerInfo("03", "banner_icon/banner03.png", getBannerImg("banner_icon/banner03.png"), "http://www.google.com", "20160101000000", "20160701120000", "20160601120000"),
                }
        );

        _defaultBannerinfoList = Arrays.asList(
                new BannerInfo[]{
                        new BannerInfo("05", "banner_icon/banner05.png", getBannerImg("banner_icon/banner05.png"), "http://www.google.com", "20160101000000", "20160701120000", "20160601120000"),
                }
        );
    }

    /**
     * Reads an asset fully and decodes it to a Bitmap; it returns null when the asset cannot be
     * opened or read, and BitmapFactory returns null for undecodable bytes, so a BannerInfo may
     * hold a null image.
     */
    private Bitmap getBannerImg(String name) {
        Bitmap bmp = null;

        AssetManager am = _context.getResources().getAssets();

        try (InputStream is = am.open(name)) {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;

            while (true) {
                len = is.read(buffer);
                if (len < 0) {
                    break;
                }
                baos.write(buffer, 0, len);
            }

            byte[] icon = baos.toByteArray();
            //Bitmap変換
            bmp = BitmapFactory.decodeByteArray(icon, 0, icon.length);
        } catch (Exception e) {
            bmp = null;
        }

        return bmp;
    }

    /**
     * Does nothing whatever syncType is passed; the dummy data never changes.
     */
    @Override
    public void syncServer(@NonNull SyncType syncType) {
    }

    /**
     * お知らせ一覧の上から5件取得。
     *
     * @return お知らせ一覧
     */
    @Override
    public List<NoticeInfo> getDataList() {
        // Returns a view of the first five entries; the list holds exactly five, so all are
        // returned, and a shorter list would make subList throw IndexOutOfBoundsException.
        return _noticeInfoList.subList(0, MAX_NOTICEINFO_LIST_CNT);
    }

    /**
     * お知らせ機能の有効状態を取得します。
     *
     * @return お知らせ設定の状態を返す。true:有効 false:無効
     */
    @Override
    public boolean isEnableNoticeSetting() {
        // Starts true and is not persisted, so a new instance reports enabled again.
        return _enable;
    }

    /**
     * お知らせ機能の有効状態をセットします。
     *
     * @param enable お知らせ表示有無
     *               true：お知らせを有効にする。
     *               false：お知らせを無効にする。
     */
    @Override
    public void setNoticeSetting(boolean enable) {
        this._enable = enable;
    }

    /**
     * お知らせ情報を取得します。
     *
     * @param nid お知らせ詳細取得に必要な ID
     * @return NoticeInfo お知らせ情報
     */
    @Override
    public NoticeInfo getNotice(String nid){
        // Linear search returning the first notice whose id equals nid, or null when none does; a
        // null nid throws NullPointerException at equals. For example, "3" returns the third
        // notice and "6" returns null.
        NoticeInfo info = null;
        for (int i = 0; i < _noticeInfoList.size(); i++) {
            if (nid.equals(_noticeInfoList.get(i).getId())) {
                info = _noticeInfoList.get(i);
                break;
            }
        }
        return info;
    }

    /**
     * 未読お知らせ(既読していないお知らせ)の件数を取得します。
     *
     * @return 未読お知らせの件数
     */
    @Override
    public int unreadCount() {
        // Fixed at 1 no matter how often setReadStatus is called.
        return UNREAD_COUNT;
    }

    /**
     * 既読状態を保存します。
     *
     * @param nid お知らせID
     */
    @Override
    public void setReadStatus(String nid) {
        // Empty
    }

    /**
     * お知らせ詳細ページへのアクセスを保存します
     *
     * @param nid お知らせID
     */
    @Override
    public void setDetailAccess(String nid){
        // Empty
    }

    /**
     * 非同期処理のキャンセル
     */
    @Override
    public void cancel() {
        // Empty
    }

    /**
     * 画面提供依頼情報（バナー表示判定）
     */
    @Override
    public void orderBanner(final NoticeFunc.OrderBannerListener listener) {
        // Each call starts a new thread, so onSuccess runs on that background thread rather than
        // the caller's; a listener that updates views has to post back to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<BannerInfo> returnList;

                // バナーの取得数
                returnList = _bannerinfoList.subList(0, MAX_BANNERINFO_LIST_CNT);

                // Passes a view of the first three banners, which is all of _bannerinfoList;
                // _defaultBannerinfoList is not part of the result.
                listener.onSuccess(returnList);
            }
        }).start();
    }
}
