package com.pelsaria.mfm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelsaria.cmnview.TransferState;

/**
 * Receives the FeliCa middleware's lock-state broadcast. Once it has come, every screen restarts the
 * application when it comes to the front.
 */
public class LockStatusReceiver extends BroadcastReceiver {

    /** The FeliCa middleware's lock-state broadcast. */
    public static final String ACTION_LOCK_STATUS_CHANGED = "com.pelsaria.mfc.action.LOCK_STATUS_CHANGED";

    private static boolean received = false;

    public static boolean isReceived() {
        return received;
    }

    /** Called by the launcher when the application starts again. */
    public static void clear() {
        received = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_LOCK_STATUS_CHANGED.equals(intent.getAction())) {
            received = true;
            TransferState.transferState(MfmStateId.COMMANDID_TRANS_LOCKSTATUS_CHANGED);
        }
    }
}
