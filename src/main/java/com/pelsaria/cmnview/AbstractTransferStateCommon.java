package com.pelsaria.cmnview;

/**
 * Base of each activity's state listener. It drops a state once the activity is gone, while the
 * fatal error screen is up, or when its sender is no longer the active view; after the listener has
 * changed the view layer, it dismisses a replaced dialog and shows the new one.
 */
public abstract class AbstractTransferStateCommon {

    public abstract void onTransferState(int stateId, TransferStateData data, TransferSenderInfo info);

    protected abstract boolean isFatalErrorScreen(BaseView view);

    protected abstract ViewLayer getViewLayer();

    protected abstract boolean isActivityAlive();

    final void transfer(int stateId, TransferStateData data, TransferSenderInfo sender) {
        if (!isActivityAlive()) {
            return;
        }
        ViewLayer layer = getViewLayer();
        BaseView active = layer == null ? null : layer.activeView;
        if (isFatalErrorScreen(active)) {
            return;
        }
        if (sender != null && (active == null || active.getSenderId() != sender.senderId)) {
            return;
        }
        BaseDialogView oldDialog = layer == null ? null : layer.dialogView;
        onTransferState(stateId, data, sender);
        layer = getViewLayer();
        if (layer != null && layer.dialogView != oldDialog) {
            if (oldDialog != null) {
                oldDialog.dismiss();
            }
            if (layer.dialogView != null) {
                layer.dialogView.show();
            }
        }
    }
}
