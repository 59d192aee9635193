package com.pelsaria.mfmnotice.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.pelsaria.cmnlib.AppContext;
import com.pelsaria.mfm.main.R;
import com.pelsaria.mfmnotice.data.NoticeData;
import com.pelsaria.mfmnotice.data.NoticeDataManager;

/**
 * Posts the status-bar notification of a received notice. There is one notification: a newer
 * notice replaces it, and NoticeManager.deleteNotification() removes it.
 */
public class NotificationController {

    /** 通知ID(NoticeManager.deleteNotification と共通) */
    public static final int NOTIFICATION_ID = 1;

    /** 通知チャンネルID */
    public static final String CHANNEL_ID = "notice";

    /**
     * Extra of the tap Intent: the id of the notified notice. The launcher puts it into
     * MfmAppData.noticeId.
     */
    public static final String EXTRA_NOTICE_ID = "com.pelsaria.mfm.main.extra.NOTICE_ID";

    private static NotificationController instance = null;

    private AppContext context;

    private NotificationController() {
    }

    public static synchronized NotificationController getInstance(AppContext appContext) {
        if (instance == null) {
            instance = new NotificationController();
        }
        if (appContext != null) {
            instance.context = appContext;
        }
        return instance;
    }

    /**
     * Posts the notification of this notice: its title and message; a tap starts the app with the
     * notice id. Nothing is posted while push reception is off ("N"); the notice stays listed.
     */
    public void notifyNotification(NoticeData noticeData) {
        Context ctx = context.androidContext;
        if ("N".equals(NoticeDataManager.getInstance(context).getPushReceiveStatus())) {
            return;
        }
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    ctx.getString(R.string.notice_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(noticeData.title)
                .setContentText(noticeData.message)
                .setAutoCancel(true);
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        if (intent != null) {
            intent.putExtra(EXTRA_NOTICE_ID, noticeData.noticeId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            builder.setContentIntent(PendingIntent.getActivity(ctx, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        Notification notification = builder.build();
        nm.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Removes the notification, if one is shown.
     */
    public void cancelNotification() {
        NotificationManager nm = (NotificationManager) context.androidContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NOTIFICATION_ID);
    }
}
