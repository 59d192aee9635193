/*
 * Handles push broadcasts delivered through Google Cloud Messaging. For a received data message it
 * parses the intent extras into a NoticeData, drops it unless eight fields are non-null, stores it
 * through NoticeDataManager, shows a system notification only when that notice id was not stored
 * before, and then calls NoticeManager. For a registration broadcast carrying a registration_id,
 * it passes the id to PushManager on a new thread. The app context comes from MfmAppData when one
 * is held, or else is built here.
 */
package com.pelsaria.mfmnotice.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelsaria.analysis.AnalysisManager;
import com.pelsaria.analysis.MfmStamp;
import com.pelsaria.cmnlib.AppContext;
import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.mfm.MfmAppData;
import com.pelsaria.mfmlib.MfmAppContext;
import com.pelsaria.mfmlib.log.MfmLogMgr;
import com.pelsaria.mfmlib.sg.MfmSgMgr;
import com.pelsaria.mfmnotice.NoticeErrorInfo;
import com.pelsaria.mfmnotice.NoticeManager;
import com.pelsaria.mfmnotice.PushManager;
import com.pelsaria.mfmnotice.data.NoticeData;
import com.pelsaria.mfmnotice.data.NoticeDataManager;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMReceiver extends BroadcastReceiver implements FunctionCodeInterface  {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The receive stamp is recorded for every broadcast, before the action or message type is
        // checked.
        AnalysisManager.stampReceive(context);

        String messageType;
        if(intent.getAction().equals(
                "com.google.android.c2dm.intent.RECEIVE")) {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
            messageType = gcm.getMessageType(intent);
            // Only ordinary data messages are handled; deleted, send-error and any other message
            // types fall through with no effect.
            switch (messageType) {
                case GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE:

                    try {
                        NoticeData noticeData = messageAnalysis(intent);
                        // The stamp is taken before validation, so incomplete or null notice data
                        // is stamped too.
                        AnalysisManager.stamp(MfmStamp.Event.AUTO_DUMP_RECEIVE_MESSAGE, noticeData);

                        // A message missing any one of these eight values is neither stored nor
                        // shown, and no error is reported.
                        if (noticeData != null && noticeData.noticeId != null && noticeData.messageType != null && noticeData.sendDate != null
                                && noticeData.expirationDate != null && noticeData.title != null && noticeData.message != null && noticeData.scheme != null) {

                            AppContext appContext;
                            // The app-wide context is reused when it has been set; otherwise a
                            // minimal one is assembled for this broadcast only.
                            if (MfmAppData.getInstance().appContext != null) {
                                appContext = MfmAppData.getInstance().appContext;
                            } else {
                                appContext = createMfmAppContext(context);
                            }
                            NoticeDataManager noticeDataManager = NoticeDataManager.getInstance(appContext);
                            boolean noticeFlag = false;

                            // The lookup must happen before setNoticeData, because after storing,
                            // every id would appear already known.
                            NoticeData notice = noticeDataManager.getNoticeData(noticeData.noticeId);

                            // An already stored notice keeps its status and is not shown again
                            if (notice != null) {
                                // messageAnalysis always sets STATUS_UNREAD, so copying the stored
                                // status keeps a re-sent notice from reverting to unread.
                                noticeData.status = notice.status;
                            } else {
                                noticeFlag = true;
                            }

                            // On any result other than SUCCESS, both the notification and the
                            // NoticeManager call are skipped.
                            NoticeErrorInfo setRet = noticeDataManager.setNoticeData(noticeData);
                            if (setRet == NoticeErrorInfo.SUCCESS) {
                                if (noticeFlag) {
                                    NotificationController notificationController = NotificationController.getInstance(appContext);
                                    notificationController.notifyNotification(noticeData);
                                }
                                NoticeManager noticeManager = NoticeManager.getInstance(appContext);
                                // This runs for new and repeated notices alike, while the
                                // notification above fires only for new ones.
                                noticeManager.reseiveMessage();
                            }
                        }
                    } catch (Exception e) {

                    }
                    break;

                case GoogleCloudMessaging.MESSAGE_TYPE_DELETED:

                    break;

                case GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR:

                    break;

                default:

                    break;
            }
        } else if (intent.getAction().equals(
                "com.google.android.c2dm.intent.REGISTRATION") && intent.getExtras().containsKey("registration_id")) {

            // Copied into a final local so the anonymous Runnable can capture it.
            final String registration_id = intent.getExtras().getString("registration_id");
            // The thread is started and not joined, so onReceive returns without waiting for
            // registerClient.
            Thread connectionThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        PushManager.getInstance().registerClient(registration_id);
                    } catch (Exception e) {}
                }
            });
            connectionThread.start();
        }
    }

    /**
     * Builds a NoticeData from three sources: the "message" extra parsed as JSON for six keys, the
     * "growthpush" extra parsed as JSON for notificationId, and four plain string extras. For
     * example, a message extra of {"pid":"7","tp":null} with no other extras gives pid "7", tp
     * null because isNull is true for JSON null, the other JSON values null, notificationId null,
     * and ipath, icon and img empty.
     */
    private NoticeData messageAnalysis(Intent intent) throws JSONException {
        JSONObject json_message = null;
        JSONObject json_trace = null;
        try {
            if(intent.getExtras().containsKey("message")) {
                String message = intent.getExtras().getString("message");
                // Malformed JSON throws JSONException, which reaches the try block in onReceive
                // and ends handling of this message.
                json_message = new JSONObject(message);
            }
            if(intent.getExtras().containsKey("growthpush")) {
                String growthpush = intent.getExtras().getString("growthpush");
                json_trace = new JSONObject(growthpush);
            }

            String notificationId = null;
            // isNull is true both for a missing key and for an explicit JSON null.
            if(json_trace != null && !json_trace.isNull("notificationId")) {
                notificationId = json_trace.getString("notificationId");
            }
            // pid alone of the JSON values defaults to an empty string rather than null.
            String pid = "";
            String tp = null;
            String sd = null;
            String ed = null;
            String hd = null;
            String txt = null;
            if(json_message != null) {
                if(!json_message.isNull("pid")) {
                    pid = json_message.getString("pid");
                }
                if(!json_message.isNull("tp")) {
                    tp = json_message.getString("tp");
                }
                if(!json_message.isNull("sd")) {
                    sd = json_message.getString("sd");
                }
                if(!json_message.isNull("ed")) {
                    ed = json_message.getString("ed");
                }
                if(!json_message.isNull("hd")) {
                    hd = json_message.getString("hd");
                }
                if(!json_message.isNull("txt")) {
                    txt = json_message.getString("txt");
                }
            }

            // These three extras default to empty strings, while ls stays null when absent.
            String ipath = "";
            if(intent.getExtras().containsKey("ipath")) {
                ipath = intent.getExtras().getString("ipath");
            }
            String icon = "";
            if(intent.getExtras().containsKey("icon")) {
                icon = intent.getExtras().getString("icon");
            }
            String img = "";
            if(intent.getExtras().containsKey("img")) {
                img = intent.getExtras().getString("img");
            }
            String ls = null;
            if(intent.getExtras().containsKey("ls")) {
                ls = intent.getExtras().getString("ls");
            }

            return new NoticeData(notificationId, pid, tp, sd, ed, hd, txt, ipath, icon, img, ls, NoticeData.STATUS_UNREAD);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Builds an MfmAppContext around the application context and loads sgMgr before logMgr is
     * created. If any step throws, the object is returned with only the fields set before the
     * failure. If the constructor itself throws, null is returned.
     */
    private MfmAppContext createMfmAppContext(Context context) {
        MfmAppContext appContext = null;
        try {
            appContext = new MfmAppContext();
            appContext.androidContext = context.getApplicationContext();
            appContext.sgMgr = new MfmSgMgr(appContext);
            appContext.sgMgr.loadSg();
            appContext.logMgr = new MfmLogMgr(appContext);
        } catch (Exception e) {

        }
        return appContext;
    }

    /**
     * Fixed values are reported through FunctionCodeInterface.
     */
    @Override
    public int getClassCode() {
        return 1;
    }

    @Override
    public int getFunctionCode() {
        return 48;
    }
}
