/*
 * Decides whether a Service needs to run in the foreground, and if so promotes it with an ongoing
 * notification. shouldStartServiceForeground checks battery-optimization exemption and then Data
 * Saver status. On a yes, requestForegroundService creates a low-importance channel and builds a
 * notification whose tap opens this app's system details settings page. It then calls
 * startForeground with the id carried by the given Type. The caller must pass a live Service,
 * because startForeground is called on it directly.
 */
package com.pelsaria.semc;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

import com.pelsaria.semc.util.LogMgr;

/**
 * This Class is Service Foreground Support.
 *
 */
public class ForegroundServiceSetupProvider {

    /**
     * Foreground Service Type Definition
     */
    public enum Type {
        /**
         * SEMClient Adapter
         */
        SEMCLIENT_ADAPTER(200);

        /**
         * Used as the id for startForeground, so SEMCLIENT_ADAPTER's notification is posted under
         * 200.
         */
        int notificationId;

        Type(int notificationId) {
            this.notificationId = notificationId;
        }
    }

    /**
     * The same id both creates the channel and is given to the notification builder, so the two
     * must stay equal for the notification to land in this channel.
     */
    private static final String CHANNEL_ID = "semc-channel";
    private static final int REQUEST_CODE_FOR_INTENT = 0;
    /**
     * Combined with the package name, this gives a URI of the form package:<name>, which the app
     * details settings screen uses to pick the app to show.
     */
    private static final String URL_SCHEME_FOR_PACKAGE = "package";

    /**
     * Returns true only when startForeground was called; on false the service is left untouched
     * and no channel or notification is created.
     */
    public static boolean requestForegroundService(Service service, Type type) {
        LogMgr.log(8, "001");

        boolean isSetupForegroundService = shouldStartServiceForeground(service);
        if (isSetupForegroundService) {
            LogMgr.log(8, "002");

            // Create the intent for the implicit intent
            final Intent intent = new Intent();
            // The notification's tap action opens the system app info page for this package.
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

            final Uri uri = Uri.fromParts(URL_SCHEME_FOR_PACKAGE, service.getPackageName(),
                    null);
            intent.setData(uri);

            // Define notification channel
            String serviceRunningNotificationChannelName = service.getString(R.string.semc_app_running_notification_channel_name);
            // IMPORTANCE_LOW shows the notification without sound; calling
            // createNotificationChannel again with the same id on later runs does not make a
            // second channel.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, serviceRunningNotificationChannelName, NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);

            // Create notification instance
            Notification notification = new Notification.Builder(service.getApplicationContext(),
                    CHANNEL_ID)
                    .setContentTitle(service.getString(R.string.semc_app_running_notification_title))
                    .setContentText(service.getString(R.string.semc_app_running_notification_text))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setLargeIcon(BitmapFactory.decodeResource(service.getResources(),
                            R.drawable.app_icon))
                    .setContentIntent(PendingIntent.getActivity(service.getApplicationContext(),
                            REQUEST_CODE_FOR_INTENT, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                    .build();

            // Start Service Foreground(should be called from a Service)
            service.startForeground(type.notificationId, notification);
            LogMgr.log(8, "998");
            return true;
        }
        LogMgr.log(8, "999");
        return false;
    }

    /**
     * A method for judging whether to start a Service Foreground
     *
     */
    private static boolean shouldStartServiceForeground(final Context context) {
        LogMgr.log(8, "001");

        // Starts as true, so an app that is not exempt from battery optimizations always goes to
        // the foreground, whatever the Data Saver state.
        boolean shouldStart = true;
        final PowerManager powerManager = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        // Data Saver is only consulted once the app is exempt from battery optimizations.
        if (!powerManager.isIgnoringBatteryOptimizations(context.getPackageName())) {
            LogMgr.log(8, "002 isIgnoringBatteryOptimizations is false.");
        } else {
            final ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            final int status = connectivityManager.getRestrictBackgroundStatus();
            // Of the status values, only ENABLED keeps shouldStart true; Data Saver off, or on
            // with this app allowed, means no foreground is needed.
            switch (status) {
                case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED:
                    LogMgr.log(8, "005 DataSaver is OFF.");
                    shouldStart = false;
                    break;

                case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED:
                    LogMgr.log(8, "004 DataSaver is ON (whitelisted).");
                    shouldStart = false;
                    break;

                case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED:
                    LogMgr.log(8, "003 DataSaver is ON (not whitelisted).");
                    break;

                // Any status not listed above is treated as needing no foreground service.
                default:
                    shouldStart = false;
                    break;
            }
        }

        LogMgr.log(8, "999");
        // For example, an exempt app with Data Saver on and not allowed returns true, while the
        // same app with Data Saver off returns false.
        return shouldStart;
    }
}
