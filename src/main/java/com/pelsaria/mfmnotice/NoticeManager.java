package com.pelsaria.mfmnotice;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pelsaria.cmnctrl.database.DatabaseAccessException;
import com.pelsaria.cmnctrl.net.NetworkAccess;
import com.pelsaria.cmnctrl.net.NetworkAccessRequestData;
import com.pelsaria.cmnlib.AppContext;
import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.mfm.main.R;
import com.pelsaria.mfm.view.content.NoticeListContent;
import com.pelsaria.mfmnotice.data.ClientInfo;
import com.pelsaria.mfmnotice.data.NoticeData;
import com.pelsaria.mfmnotice.data.NoticeDataManager;
import com.pelsaria.mfmnotice.net.NoticeDataParser;
import com.pelsaria.mfmnotice.notification.NotificationController;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The notices for the screens: the stored list and read status, their icons and images from the
 * server, the notification, the push settings, and the listener told of a newly received notice.
 * One instance per process; each call's context is kept for the calls that follow.
 */
public class NoticeManager implements FunctionCodeInterface {

    /** タグ名：プッシュ受信状態(値 "Y"/"N") */
    public static final String TAG_PUSH_RECEIVE = "PushReceive";

    /** イベント名：お知らせを開いた(後ろにお知らせID) */
    public static final String EVENT_OPEN_PREFIX = "Open_";

    private static NoticeManager instance = null;

    private volatile AppContext context;

    /** メッセージ受信リスナー */
    private MessageReceiveListener receiveListener = null;

    /**
     * Push-server calls run here one after another, so a registration ends before the tag that
     * needs its client record.
     */
    private final ExecutorService pushExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "NoticePush");
            t.setDaemon(true);
            return t;
        }
    });

    private NoticeManager() {
    }

    public static synchronized NoticeManager getInstance(AppContext appContext) {
        if (instance == null) {
            instance = new NoticeManager();
        }
        if (appContext != null) {
            instance.context = appContext;
        }
        // the store keeps the context too: PushManager finds it there
        NoticeDataManager.getInstance(appContext);
        return instance;
    }

    private NoticeDataManager store() {
        return NoticeDataManager.getInstance(context);
    }

    /**
     * @return all stored notices, newest first
     */
    public List<NoticeData> getNoticeDataList() throws DatabaseAccessException {
        return store().getNoticeDataList();
    }

    /**
     * @return the notice with this id, or null
     */
    public NoticeData getNoticeData(String noticeId) throws DatabaseAccessException {
        return store().getNoticeData(noticeId);
    }

    /**
     * Marks the notice as read and tells the push server that it was opened.
     */
    public void setReadStatus(String noticeId) throws DatabaseAccessException {
        store().setStatus(noticeId, NoticeData.STATUS_READ);
        sendEvent(EVENT_OPEN_PREFIX + noticeId);
    }

    /**
     * @return the number of unread notices
     */
    public int unreadCount() throws DatabaseAccessException {
        return store().countStatus(NoticeData.STATUS_UNREAD);
    }

    /**
     * Fetches the notice's icon (ipath + icon) in the background and hands it to the listener,
     * or null when the notice has no icon or it cannot be fetched.
     */
    public void getIconData(NoticeData noticeData, NoticeListContent.FinishListener listener) {
        loadImage(noticeData, noticeData.icon, listener);
    }

    /**
     * Fetches the notice's image (ipath + img) in the background, as getIconData.
     */
    public void getImageData(NoticeData noticeData, NoticeListContent.FinishListener listener) {
        loadImage(noticeData, noticeData.img, listener);
    }

    private void loadImage(final NoticeData noticeData, final String name,
            final NoticeListContent.FinishListener listener) {
        final AppContext ctx = context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap image = null;
                try {
                    if (name != null && name.length() > 0) {
                        NoticeDataParser parser = new NoticeDataParser(ctx);
                        NetworkAccessRequestData req = parser.createGetImage(ctx, noticeData.ipath + name);
                        image = parser.parseGetImage(new NetworkAccess(ctx).connect(req));
                    }
                } catch (Exception e) {
                    log(ctx, e);
                }
                listener.finish(noticeData.noticeId, image);
            }
        }, "NoticeImage").start();
    }

    /**
     * Removes the status-bar notification.
     */
    public void deleteNotification() {
        NotificationController.getInstance(context).cancelNotification();
    }

    /**
     * @param listener told of each newly received notice; null ends that
     */
    public synchronized void registerNoticeReceiveListener(MessageReceiveListener listener) {
        receiveListener = listener;
    }

    /**
     * Tells the registered listener that a notice was received.
     */
    public void reseiveMessage() {
        MessageReceiveListener listener;
        synchronized (this) {
            listener = receiveListener;
        }
        if (listener != null) {
            listener.onReceiveMessage();
        }
    }

    /**
     * @return "N" when push reception is off, else "Y"
     */
    public String getPushReceiveStatus() {
        return store().getPushReceiveStatus();
    }

    /**
     * Keeps the push reception setting ("Y"/"N") and reports it to the push server as a tag,
     * registering this device first if it is not yet registered.
     */
    public void setPushReceiveStatus(final String status) {
        store().setPushReceiveStatus(status);
        final AppContext ctx = context;
        pushExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    registerPush(ctx);
                    NoticeDataManager ndm = NoticeDataManager.getInstance(ctx);
                    if (ndm.getPushInfoSendingMode() != NoticeDataManager.PUSH_INFO_SENDING_PREVENTED) {
                        NoticeDataParser parser = new NoticeDataParser(ctx);
                        NetworkAccessRequestData req = parser.createSetTag(ctx, TAG_PUSH_RECEIVE, status);
                        parser.parseSetTag(new NetworkAccess(ctx).connect(req));
                    }
                } catch (Exception e) {
                    log(ctx, e);
                }
            }
        });
    }

    /**
     * The user accepted notices: registers this device for pushes in the background (a new
     * registration id is sent to the push server; an unchanged one is not sent again).
     */
    public void setAccept() {
        final AppContext ctx = context;
        pushExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    registerPush(ctx);
                } catch (Exception e) {
                    log(ctx, e);
                }
            }
        });
    }

    /**
     * @param mode 1: push information may be sent; 2: the server forbids it (no tags, events or
     *             client updates are sent then)
     */
    public void setPushInfoSendingMode(int mode) {
        store().setPushInfoSendingMode(mode);
    }

    /**
     * Gets the registration id and registers it with the push server (PushManager) unless the
     * stored client record already has it. Runs on pushExecutor.
     */
    private void registerPush(AppContext ctx) throws Exception {
        Context ac = ctx.androidContext;
        String token = GoogleCloudMessaging.getInstance(ac).register(ac.getString(R.string.push_sender_id));
        ClientInfo client = NoticeDataManager.getInstance(ctx).getClientInfo();
        if (client == null || !token.equals(client.token)) {
            PushManager.getInstance().registerClient(token);
        }
    }

    /**
     * Sends an event to the push server in the background, if this device is registered and
     * sending is allowed.
     */
    private void sendEvent(final String event) {
        final AppContext ctx = context;
        pushExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    NoticeDataManager ndm = NoticeDataManager.getInstance(ctx);
                    if (ndm.getPushInfoSendingMode() != NoticeDataManager.PUSH_INFO_SENDING_PREVENTED
                            && ndm.getClientInfo() != null) {
                        NoticeDataParser parser = new NoticeDataParser(ctx);
                        NetworkAccessRequestData req = parser.createSetEvent(ctx, event);
                        parser.parseSetEvent(new NetworkAccess(ctx).connect(req));
                    }
                } catch (Exception e) {
                    log(ctx, e);
                }
            }
        });
    }

    private void log(AppContext ctx, Exception e) {
        if (ctx != null && ctx.logMgr != null) {
            ctx.logMgr.out(LogMgr.CatExp.WAR, this, e);
        }
    }

    @Override
    public int getClassCode() {
        return 1;
    }

    @Override
    public int getFunctionCode() {
        return 0x28;
    }
}
