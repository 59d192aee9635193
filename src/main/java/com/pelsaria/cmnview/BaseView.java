/*
 * Gives each screen part a unique sender id and sends its state changes through TransferState
 * tagged with that id; the lifecycle hooks do nothing by default.
 */
package com.pelsaria.cmnview;

import android.app.Activity;
import android.content.res.Configuration;

import com.pelsaria.cmnlib.FunctionCodeInterface;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of every screen part. A state that a view sends names it as the sender.
 */
public abstract class BaseView implements FunctionCodeInterface {

    /**
     * Starts at 1 and is atomic, so views built on any thread get distinct ids.
     */
    private static final AtomicInteger nextSenderId = new AtomicInteger(1);

    private final int senderId = nextSenderId.getAndIncrement();

    public BaseView(Activity activity) {
    }

    public int getSenderId() {
        return senderId;
    }

    public void transferState(int stateId) {
        transferState(stateId, null);
    }

    public void transferState(int stateId, TransferStateData data) {
        // The sender info lets the listener drop a state from a view that is no longer the active
        // one.
        TransferState.transferState(stateId, data, new TransferSenderInfo(getSenderId()));
    }

    /**
     * Passes no sender, so the state is not filtered against the active view.
     */
    public void transferFatalError(String errorId) {
        TransferState.transferFatalError(errorId);
    }

    public void onActivityDestroy() {
    }

    public void onActivityResume() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }
}
