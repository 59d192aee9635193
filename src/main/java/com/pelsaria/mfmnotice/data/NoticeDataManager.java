package com.pelsaria.mfmnotice.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelsaria.cmnctrl.database.DatabaseAccessException;
import com.pelsaria.cmnlib.AppContext;
import com.pelsaria.mfmnotice.NoticeErrorInfo;

import java.util.List;

/**
 * The notice store: notices and the push client record in NoticeDatabaseAccess, the push
 * settings in the preferences "MfmNoticeStorage". One instance per process.
 */
public class NoticeDataManager {

    /** プリファレンス名 */
    public static final String PREF_NAME = "MfmNoticeStorage";

    /** キー：プッシュ情報送信モード(int 1:送信可 2:送信不可) */
    public static final String PREF_PUSH_INFO_SENDING = "PushInfoSending";

    /** キー：プッシュ受信状態("Y":受信する "N":受信しない) */
    public static final String PREF_PUSH_RECEIVE_STATUS = "PushReceiveStatus";

    /** プッシュ情報送信モード：送信可 */
    public static final int PUSH_INFO_SENDING_ALLOWED = 1;

    /** プッシュ情報送信モード：送信不可(サーバーの指示) */
    public static final int PUSH_INFO_SENDING_PREVENTED = 2;

    /** プッシュ受信状態の初期値 */
    public static final String PUSH_RECEIVE_DEFAULT = "Y";

    private static NoticeDataManager instance = null;

    /** the last context handed in; PushManager, which gets none, works with it */
    private volatile AppContext context;

    private NoticeDataManager() {
    }

    /**
     * @param appContext kept for later calls; null keeps the one kept before
     */
    public static synchronized NoticeDataManager getInstance(AppContext appContext) {
        if (instance == null) {
            instance = new NoticeDataManager();
        }
        if (appContext != null) {
            instance.context = appContext;
        }
        return instance;
    }

    /**
     * @return the context kept by getInstance, or null if none was handed in yet
     */
    public AppContext getAppContext() {
        return context;
    }

    /**
     * @return the notice with this id, or null if none is stored
     */
    public NoticeData getNoticeData(String noticeId) throws DatabaseAccessException {
        NoticeDatabaseAccess db = new NoticeDatabaseAccess(context);
        try {
            return db.selectNotice(noticeId);
        } finally {
            db.close();
        }
    }

    /**
     * Stores the notice, replacing a stored one with the same id.
     *
     * @return SUCCESS when stored; ERROR_BAD_PARAM without a notice id; ERROR_UNKNOWN when the
     *         database fails
     */
    public NoticeErrorInfo setNoticeData(NoticeData data) {
        if (data == null || data.noticeId == null) {
            return NoticeErrorInfo.ERROR_BAD_PARAM;
        }
        try {
            NoticeDatabaseAccess db = new NoticeDatabaseAccess(context);
            try {
                db.replaceNotice(data);
            } finally {
                db.close();
            }
            return NoticeErrorInfo.SUCCESS;
        } catch (Exception e) {
            return NoticeErrorInfo.ERROR_UNKNOWN;
        }
    }

    /**
     * @return all stored notices, newest first
     */
    public List<NoticeData> getNoticeDataList() throws DatabaseAccessException {
        NoticeDatabaseAccess db = new NoticeDatabaseAccess(context);
        try {
            return db.selectNoticeList();
        } finally {
            db.close();
        }
    }

    /**
     * Sets the status of the notice with this id.
     */
    public void setStatus(String noticeId, String status) throws DatabaseAccessException {
        NoticeDatabaseAccess db = new NoticeDatabaseAccess(context);
        try {
            db.updateStatus(noticeId, status);
        } finally {
            db.close();
        }
    }

    /**
     * @return the number of stored notices with this status
     */
    public int countStatus(String status) throws DatabaseAccessException {
        NoticeDatabaseAccess db = new NoticeDatabaseAccess(context);
        try {
            return db.countStatus(status);
        } finally {
            db.close();
        }
    }

    /**
     * @return this device's push client record, or null before the first registration
     */
    public ClientInfo getClientInfo() throws DatabaseAccessException {
        NoticeDatabaseAccess db = new NoticeDatabaseAccess(context);
        try {
            return db.selectClient();
        } finally {
            db.close();
        }
    }

    public void setClientInfo(ClientInfo info) throws DatabaseAccessException {
        NoticeDatabaseAccess db = new NoticeDatabaseAccess(context);
        try {
            db.replaceClient(info);
        } finally {
            db.close();
        }
    }

    /**
     * @return 1: push information may be sent to the push server; 2: the server forbids it
     */
    public int getPushInfoSendingMode() {
        return pref().getInt(PREF_PUSH_INFO_SENDING, PUSH_INFO_SENDING_ALLOWED);
    }

    public void setPushInfoSendingMode(int mode) {
        pref().edit().putInt(PREF_PUSH_INFO_SENDING, mode).apply();
    }

    /**
     * @return "Y" (receive pushes) or "N" (do not); "Y" until set
     */
    public String getPushReceiveStatus() {
        return pref().getString(PREF_PUSH_RECEIVE_STATUS, PUSH_RECEIVE_DEFAULT);
    }

    public void setPushReceiveStatus(String status) {
        pref().edit().putString(PREF_PUSH_RECEIVE_STATUS, status).apply();
    }

    private SharedPreferences pref() {
        return context.androidContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
