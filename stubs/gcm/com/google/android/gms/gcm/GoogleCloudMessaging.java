/*
 * Stand-in for the GCM client library (com.google.android.gms.gcm), which the package registry
 * here does not serve. Written from the app's callers (GCMReceiver, NoticeManager); it has only
 * the members they use. No push service runs on this machine: register() makes and keeps a
 * registration id on the phone, and pushes are broadcast Intents with the action
 * "com.google.android.c2dm.intent.RECEIVE" (tests send them).
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    /** a push message with the sender's data */
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    /** the service dropped messages that were waiting for this device */
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";

    /** a message sent from this device could not be delivered */
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private static final String EXTRA_MESSAGE_TYPE = "message_type";

    private static final String PREF_NAME = "gcm_stand_in";

    private static GoogleCloudMessaging instance = null;

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context);
        }
        return instance;
    }

    /**
     * The type of a received push: the "message_type" extra, or MESSAGE_TYPE_MESSAGE for a plain
     * message. Null for an Intent that is not a received push.
     */
    public String getMessageType(Intent intent) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }

    /**
     * Registers this app for pushes from the given senders and returns its registration id. The id
     * is made once per sender list and kept, so a later call returns the same id.
     */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("no sender id");
        }
        StringBuilder key = new StringBuilder("regid");
        for (String s : senderIds) {
            if (s == null || s.length() == 0) {
                throw new IllegalArgumentException("empty sender id");
            }
            key.append(':').append(s);
        }
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String id = pref.getString(key.toString(), null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            if (!pref.edit().putString(key.toString(), id).commit()) {
                throw new IOException("SERVICE_NOT_AVAILABLE");
            }
        }
        return id;
    }
}
