/*
 * Runs a one-shot background job that lists payment application ids from the UICC through
 * MfmGpasAccess, looks each id up in the service database, and publishes the unique, sorted
 * service entries to GetCCServiceInfoData.cclist. run() records any failure through setNotifyError
 * and leaves notifyResultCode null for success. Its finally block posts notifyResult to
 * Notification.startThread unless the job was cancelled. setCancel clears the listener under the
 * same lock that notifyResult uses, so a cancelled job never reports.
 */
package com.pelsaria.mfmctrl;

import com.pelsaria.cmnctrl.database.DatabaseAccessException;
import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.mfmctrl.data.CCServiceItem;
import com.pelsaria.mfmctrl.data.ServiceItem;
import com.pelsaria.mfmctrl.database.MfmDatabaseAccess;
import com.pelsaria.mfmctrl.gpas.GpasAccessException;
import com.pelsaria.mfmctrl.gpas.MfmGpasAccess;
import com.pelsaria.mfmctrl.gpas.PaymentData;
import com.pelsaria.mfmlib.MfmAppContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CancellationException;

public class GetCCServiceInfoThread extends Thread implements FunctionCodeInterface {

    /**
     * キャンセルフラグ
     */
    private volatile boolean cancel = false;

    /**
     * リスナ
     */
    private GetCCServiceInfoListener _listener;

    private MfmAppContext _context;

    /**
     * 結果通知用の戻り値
     */
    private GetCCServiceInfoListener.ErrorCode notifyResultCode = null;

    /**
     * 結果通知用のエラーコード
     */
    private String notifyErrorCode = null;

    /**
     * 結果通知用のGPAS例外
     */
    private GpasAccessException notifyGpasExp = null;

    public GetCCServiceInfoThread(MfmAppContext context, GetCCServiceInfoListener listener) {
        _context = context;
        _listener = listener;
    }

    /**
     * エラーを設定
     */
    private void setNotifyError(GetCCServiceInfoListener.ErrorCode resultCode, String errCode, GpasAccessException exp) {
        notifyResultCode = resultCode;
        notifyErrorCode = errCode;
        notifyGpasExp = exp;
    }

    /**
     * Called on the notification thread: a null notifyResultCode selects onComplete and anything
     * else selects onError. The listener is then cleared, so no second result is delivered.
     */
    private synchronized void notifyResult() {
        try {

            if (_listener != null) {
                if (notifyResultCode == null) {
                    /** 正常終了 */
                    _listener.onComplete();
                } else {
                    /** 異常終了*/
                    _listener.onError(notifyResultCode, notifyErrorCode, notifyGpasExp);
                }
                _listener = null;
            }
        } catch (Exception e) {
            _context.logMgr.out(LogMgr.CatExp.WAR, this, e);
        }
    }

    /**
     * Cancellation is checked only before opening the session and before the database step; a
     * cancel that arrives later still blocks notification through the check in finally.
     */
    public void run() {
        //リストの初期化
        GetCCServiceInfoData.cleanData();

        MfmGpasAccess gpas = MfmGpasAccess.getInstance(_context);

        try {
            //ICチップオープン
            isCancelled();
            //手動による開始
            gpas.openUiccSession();

            //クレカID取得
            List<PaymentData> ccservice = gpas.getPaymentAidList();
            //ICチップクローズ
            gpas.closeUiccSession();

            //DBアクセクラスの生成
            isCancelled();
            MfmDatabaseAccess db = new MfmDatabaseAccess(_context);
            //一時保管
            List<CCServiceItem> ccServiceList = new ArrayList<CCServiceItem>();
            //ID指定で対応情報を取得
            for (PaymentData cc : ccservice) {
                // Each aid is looked up on its own. Aids with no service record are skipped, and
                // when two aids map to the same serviceId only the first one's entry is kept.
                boolean sidSearch = false;
                // サービスIDを見つけ出す
                ServiceItem svc = db.getServiceItem(cc.aid);
                if(svc != null) {
                    for (CCServiceItem csi : ccServiceList) {
                        if ((svc.serviceId.equals(csi.serviceId))) {
                            sidSearch = true;
                            break;
                        }
                    }
                    if (sidSearch == false) {
                        // サービスIDが合うものマスタの情報を返す
                        ccServiceList.add(new CCServiceItem(svc, cc.aid, cc.activated));
                    }
                }
            }

            if (!ccServiceList.isEmpty()) {
                Collections.sort(ccServiceList, new CCListSort());
            }

            // Results reach the shared list only here, so any exception leaves cclist empty after
            // cleanData.
            GetCCServiceInfoData.cclist.addAll(ccServiceList);

        } catch (CancellationException e) {
            // ログ出力
            _context.logMgr.out(LogMgr.CatExp.WAR, this, e);
            // finallyではじく
            return;
        } catch (GpasAccessException e) {
            //ICチップクローズ
            gpas.closeUiccSession();
            // エラー通知を設定
            setNotifyError(GetCCServiceInfoListener.ErrorCode.ERROR_RESULT_GPAS_ACCESS, null, e);
        } catch (DatabaseAccessException e) {
            // Error id 0 means a database error, 1 a file failure, and anything else the generic
            // error.
            if (e.getErrorId() == 0) {
                setNotifyError(GetCCServiceInfoListener.ErrorCode.ERROR_RESULT_DB_ACCESS,
                        e.getErrIdentifierCode(), null);
            } else if (e.getErrorId() == 1) {
                setNotifyError(GetCCServiceInfoListener.ErrorCode.ERROR_RESULT_FILE_FAILURE,
                        e.getErrIdentifierCode(), null);
            } else {
                setNotifyError(GetCCServiceInfoListener.ErrorCode.ERROR_RESULT_OTHER,
                        e.getErrIdentifierCode(), null);
            }
        } catch (Exception e) {
            // ログ出力
            String eId = _context.logMgr.out(LogMgr.CatExp.ERR, this, e);
            // エラー通知を設定
            setNotifyError(GetCCServiceInfoListener.ErrorCode.ERROR_RESULT_OTHER,
                    eId, null);
        } finally {
            // 結果を通知する
            try {
                // A CancellationException thrown here is caught below and logged, so a cancelled
                // job posts no notification.
                isCancelled(); // キャンセルされている場合は通知処理を行わない
                Notification.startThread(_context, new Runnable() {
                    public void run() {
                        notifyResult();
                    }
                });
            } catch (Exception e) {
                _context.logMgr.out(LogMgr.CatExp.WAR, this, e);
            }
        }
    }

    /**
     * キャンセル判定
     */
    private void isCancelled() throws CancellationException {
        if (cancel) throw new CancellationException();
    }

    /**
     * キャンセル設定
     */
    public synchronized void setCancel() {
        // Does not stop a GPAS or database call already running; it takes effect only at the next
        // isCancelled check and by clearing the listener.
        cancel = true;
        _listener = null;
    }

    /**
     * Fixed class and function codes returned through FunctionCodeInterface.
     */
    public int getClassCode() {
        return 33;
    }

    public int getFunctionCode() {
        return 17;
    }

    private static class CCListSort implements Comparator<CCServiceItem> {
        @Override
        public int compare(CCServiceItem item1, CCServiceItem item2) {
            // Entries whose enable is true come first, and ties fall back to serviceId string
            // order. Example: (B, enabled), (A, disabled) and (C, enabled) sort to B, C, A.
            return (item1.enable != item2.enable) ? (item1.enable ? -1 : 1) : item1.serviceId.compareTo(item2.serviceId);
        }
    }
}
