package com.pelsaria.cmnview;

import android.os.Handler;
import android.os.Looper;

/**
 * The screen state bus. Each state goes to the one registered listener, posted to the main thread.
 */
public class TransferState {

    private static AbstractTransferStateCommon listener = null;

    private static Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized void setTransferStateListener(AbstractTransferStateCommon l) {
        listener = l;
    }

    /**
     * Makes a new handler on the calling (main) thread.
     */
    public static synchronized void refreshHandler() {
        handler = new Handler(Looper.getMainLooper());
    }

    public static void transferState(int stateId) {
        transferState(stateId, null, null);
    }

    public static void transferState(int stateId, TransferStateData data) {
        transferState(stateId, data, null);
    }

    /**
     * Sends a state that no listener handles, so it lands on the fatal error screen.
     */
    public static void transferFatalError(String errorId) {
        TransferStateData data = new TransferStateData();
        data.errorId = errorId;
        transferState(FATAL_ERROR_STATE, data, null);
    }

    /** A state id that no screen handles: every listener's default case shows the fatal error. */
    static final int FATAL_ERROR_STATE = 6;

    static void transferState(final int stateId, final TransferStateData data, final TransferSenderInfo sender) {
        final AbstractTransferStateCommon target;
        final Handler h;
        synchronized (TransferState.class) {
            target = listener;
            h = handler;
        }
        if (target == null) {
            return;
        }
        h.post(new Runnable() {
            @Override
            public void run() {
                target.transfer(stateId, data, sender);
            }
        });
    }
}
