/*
 * Runs a one-shot background job that reads balance data from the FeliCa chip, matches each result
 * against service master records from the database, and stores the entries in the static lists of
 * GetBalanceInfoData. It then reports success or a mapped error code to a GetBalanceInfoListener.
 * run() fills the notify fields through setNotifySuccess or setNotifyError, and its finally block
 * releases the chip and hands notifyResult to Notification.startThread, so the listener is called
 * on another thread. setCancel may be called from outside at any time. A cancelled run throws
 * CancellationException at its next isCancelled check and ends without notifying.
 */
package com.pelsaria.mfmctrl;

import com.pelsaria.cmnctrl.chip.FelicaAccessException;
import com.pelsaria.cmnctrl.data.FelicaErrorInfo;
import com.pelsaria.cmnctrl.database.DatabaseAccessException;
import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.mfmctrl.chip.MfmFelicaAccess;
import com.pelsaria.mfmctrl.data.BalanceReadResult;
import com.pelsaria.mfmctrl.data.BalanceServiceItem;
import com.pelsaria.mfmctrl.data.ErrorInfo;
import com.pelsaria.mfmctrl.data.ServiceItem;
import com.pelsaria.mfmctrl.database.MfmDatabaseAccess;
import com.pelsaria.mfmlib.MfmAppContext;

import java.util.List;
import java.util.concurrent.CancellationException;

public class GetBalanceInfoThread extends Thread implements FunctionCodeInterface {

    /**
     * Set once by setCancel; every isCancelled check in run turns it into a CancellationException.
     */
    private boolean cancel = false;

    /**
     * Cleared by setCancel and after the first notifyResult call, so the listener hears at most
     * one result and none after cancellation.
     */
    private GetBalanceInfoListener _listener;

    private static final String COOPERATIVE_KIND_PORTALSITE = "1";

    private static final String COOPERATIVE_KIND_APPLICATION = "2";

    private static final String COOPERATIVE_KIND_SERVICEPROVIDER = "3";

    private MfmAppContext _context;

    /**
     * Non-null only from its creation in run until run or stopFelica ends chip use; stopFelica
     * reads non-null as meaning chip use is still open.
     */
    private MfmFelicaAccess _felica = null;

    /**
     * Created before felicaUseStart so that setCancel can pass cancellation on to it while run
     * waits in stop().
     */
    private FeliCaAccessListenerImplementation _falImpl = null;

    /**
     * notifyResult treats 0 as success; any other value makes it call errorGetBalance with the
     * pid, error code and FeliCa info below.
     */
    private int notifyResultCode = GetBalanceInfoListener.ERROR_RESULT_OTHER;

    /**
     * Only the already-in-use case fills this from the FeliCa result; every other error reports 0.
     */
    private int notifyPid = 0;

    private String notifyErrorCode = null;

    private FelicaErrorInfo notifyFelicaErrorInfo = null;

    public GetBalanceInfoThread(MfmAppContext context, GetBalanceInfoListener listener) {
        _context = context;
        _listener = listener;
    }

    private void setNotifySuccess() {
        notifyResultCode = 0;
    }

    private void setNotifyError(int resultCode, int pid, String errCode, FelicaErrorInfo felicaErrInfo) {
        notifyResultCode = resultCode;
        notifyPid = pid;
        notifyErrorCode = errCode;
        notifyFelicaErrorInfo = felicaErrInfo;
    }

    /**
     * Runs on the notification thread and locks the same object as setCancel, so a listener
     * cleared by cancellation is never called afterwards; exceptions from the listener are logged
     * as warnings and not passed on.
     */
    private synchronized void notifyResult() {
        try {

            if (_listener != null) {
                if (notifyResultCode == 0) {
                    _listener.completionGetBalance();
                } else {
                    _listener.errorGetBalance(notifyResultCode, notifyPid, notifyErrorCode, notifyFelicaErrorInfo);
                }
                _listener = null;
            }
        } catch (Exception e) {
            _context.logMgr.out(LogMgr.CatExp.WAR, this, e);
        }
    }

    /**
     * Each catch turns its exception into a notify result, and the finally block runs on every
     * path, including the early returns inside the try.
     */
    public void run() {
        try {
            // リストの初期化
            GetBalanceInfoData.cleanData();

            // エラー情報リストへ追加
            GetBalanceInfoData.errorList.addAll(ListProviderData.errorList);

            // フェリカエラーが無ければ処理開始
            if (!GetBalanceInfoData.errorList.hasFelicaError()) {

                _felica = new MfmFelicaAccess(_context);
                _falImpl = new FeliCaAccessListenerImplementation();

                // Each chip step checks for cancellation under the same lock as setCancel and
                // stopFelica, so a cancel cannot land between the check and the chip call.
                synchronized (this) {
                    isCancelled();
                    //残高読出
                    _felica.initializeBalance();
                }

                // スレッド開始
                synchronized (this) {
                    isCancelled();
                    _felica.felicaUseStart(_falImpl);
                }

                //FeliCaアクセスの結果
                FeliCaAccessListenerImplementation.Result fr;

                // stop() blocks until the chip access listener reports a result; an interrupt ends
                // the wait as a generic error that carries the log id.
                try {
                    // 処理完了を待つ
                    fr = _falImpl.stop();
                } catch (InterruptedException e) {
                    //ログ出力
                    String eId = _context.logMgr.out(LogMgr.CatExp.ERR, this, e);
                    //エラー通知を設定
                    setNotifyError(GetBalanceInfoListener.ERROR_RESULT_OTHER, 0, eId, null);

                    // finallyではじく
                    return;
                }

                // 正常ではあり得ない？のでnullは抜ける
                if (fr == null) {
                    //ログ出力
                    Exception e = new IllegalArgumentException("FeliCaAccess result is null.");
                    String eId = _context.logMgr.out(LogMgr.CatExp.ERR, this, e);
                    //エラー通知を設定
                    setNotifyError(GetBalanceInfoListener.ERROR_RESULT_OTHER, 0, eId, null);
                    // finallyではじく
                    return;
                }

                // 正常終了でなければ終了
                isCancelled();
                // errorType decides the reported code: 0 reports already-in-use with the returned
                // pid, while 3, 4 and 5 map to the permission, timeout and other-chip errors. Any
                // value not listed, such as 2, falls to the generic error.
                if (FeliCaAccessListenerImplementation.Code.FINISH != fr.code) {
                    int resultCode = GetBalanceInfoListener.ERROR_RESULT_OTHER;
                    int pid = 0;
                    switch (fr.errorType) {
                        case 0:
                            resultCode = GetBalanceInfoListener.ERROR_RESULT_ALREADYUSE;
                            //戻り値取得
                            pid = fr.pId;
                            break;
                        //他の処理でエラーが発生している場合はエラー情報をセットする
                        case 1:
                            // This case is not reported as a failure: the error is recorded in the
                            // shared error list and the listener gets completion, with no balance
                            // entries added.
                            GetBalanceInfoData.errorList.add(
                                    new ErrorInfo(ErrorInfo.ID_FELICA, fr.errorType));
                            setNotifySuccess();
                            return;
                        case 3:
                            resultCode = GetBalanceInfoListener.ERROR_RESULT_MFCPERMINSPECT;
                            break;
                        case 4:
                            resultCode = GetBalanceInfoListener.ERROR_RESULT_FELICATIMEOUT;
                            break;
                        case 5:
                            resultCode = GetBalanceInfoListener.ERROR_RESULT_MFCOTHER;
                            break;
                        default:
                            resultCode = GetBalanceInfoListener.ERROR_RESULT_OTHER;
                            break;
                    }

                    //エラー通知を設定
                    setNotifyError(resultCode, pid,
                            fr.errorIdentifierCode, fr.felicaErrInfo);
                    return;
                }

                isCancelled();
                // 残高情報読取の処理を実施
                _felica.readBalanceInfo();
                List<BalanceReadResult> balanceList;

                //スレッド終了
                synchronized (this) {
                    // felicaUseEnd runs before getBalanceInfoList, and _felica is cleared under
                    // the lock so the finally block's stopFelica does not end chip use a second
                    // time.
                    isCancelled();
                    _felica.felicaUseEnd();
                    //残高情報をリスナ有りから取得
                    balanceList = _felica.getBalanceInfoList();
                    //オブジェクト解放
                    _felica = null;
                }

                //DBアクセクラスの生成
                isCancelled();
                MfmDatabaseAccess mda = new MfmDatabaseAccess(_context);
                // サービスリスト
                List<ServiceItem> svcList = mda.getServiceItem();
                // Results with an empty serviceId are built from global values, not from the
                // database; results whose serviceId matches no master record are left out of the
                // output list.
                for (BalanceReadResult brr : balanceList) {
                    // サービスIDを見つけ出す
                    if (brr.serviceId.equals("")) {
                        //取得不可のサービスはDBから取得しない
                        String cooperativeKind = null;
                        // These stay null unless the cooperative kind read below selects them. The
                        // application kind fills package, hash, application kind and URL; the
                        // portal-site and service-provider kinds fill only the web URL; any other
                        // kind leaves all of them null.
                        String packageName = null;
                        String hashValue = null;
                        String applicationKind = null;
                        String applicationUrl = null;
                        String webUrl = null;
                        //MFMグローバル値管理クラスから必要な情報を取得する
                        cooperativeKind = (String) _context.sgMgr.getSgValue(120);
                        //アプリの場合はアプリの情報も入れる
                        if (COOPERATIVE_KIND_APPLICATION.equals(cooperativeKind)) {
                            packageName = (String) _context.sgMgr.getSgValue(122);
                            hashValue = (String) _context.sgMgr.getSgValue(123);
                            applicationKind = (String) _context.sgMgr.getSgValue(124);
                            applicationUrl = (String) _context.sgMgr.getSgValue(125);
                        } else if ((COOPERATIVE_KIND_PORTALSITE.equals(cooperativeKind)) || (COOPERATIVE_KIND_SERVICEPROVIDER.equals(cooperativeKind))) {
                            webUrl = (String) _context.sgMgr.getSgValue(121);
                        }
                        //取得不可のサービスはServiceIDのみセットしてリストに保存
                        GetBalanceInfoData.balanceList.add(new BalanceServiceItem(brr.serviceId, "", null, cooperativeKind, packageName,
                                hashValue, applicationKind, applicationUrl, webUrl, brr.balanceValue, brr.balanceLimit));
                        continue;
                    }
                    // The first master record with an equal serviceId is used, and the break skips
                    // any later duplicates.
                    for (ServiceItem svc : svcList) {
                        if (brr.serviceId.equals(svc.serviceId)) {
                            // サービスIDが合うものがあったらマスタの情報を返す
                            GetBalanceInfoData.balanceList.add(new BalanceServiceItem(svc.serviceId, svc.serviceVersion, svc.serviceName,
                                    svc.cooperativeKind, svc.packageName, svc.hashValue, svc.applicationKind, svc.applicationUrl, svc.webUrl, brr.balanceValue, brr.balanceLimit));
                            break;
                        }
                    }
                }
            }

            // 結果を通知する
            setNotifySuccess();
        } catch (CancellationException e) {
            // No result is set here; the cancellation check in the finally block then skips
            // notification.
            _context.logMgr.out(LogMgr.CatExp.WAR, this, e);
            // finallyではじく
            return;
        } catch (FelicaAccessException e) {
            // Only the timeout and other-chip cases pass the FeliCa error info on; every other id
            // reports the generic error without it.
            switch (e.getErrorId()) {
                case FelicaAccessException.ID_FELICA_TIMEOUT:
                    setNotifyError(GetBalanceInfoListener.ERROR_RESULT_FELICATIMEOUT,
                            0, e.getErrIdentifierCode(), e.getFelicaErrInfo());
                    break;
                case FelicaAccessException.ID_MFC_OTHER_ERROR:
                    setNotifyError(GetBalanceInfoListener.ERROR_RESULT_MFCOTHER,
                            0, e.getErrIdentifierCode(), e.getFelicaErrInfo());
                    break;
                default:
                    setNotifyError(GetBalanceInfoListener.ERROR_RESULT_OTHER,
                            0, e.getErrIdentifierCode(), null);
                    break;
            }
            // finallyではじく
            return;
        } catch (DatabaseAccessException e) {
            // Error id 0 maps to a database error, 1 to a file failure, and any other id to the
            // generic error.
            switch (e.getErrorId()) {
                case 0:
                    setNotifyError(GetBalanceInfoListener.ERROR_RESULT_DB_ACCESS,
                            0, e.getErrIdentifierCode(), null);
                    break;
                case 1:
                    setNotifyError(GetBalanceInfoListener.ERROR_RESULT_FILE_FAILURE,
                            0, e.getErrIdentifierCode(), null);
                    break;
                default:
                    setNotifyError(GetBalanceInfoListener.ERROR_RESULT_OTHER,
                            0, e.getErrIdentifierCode(), null);
                    break;
            }
            // finallyではじく
            return;
        } catch (Exception e) {
            // ログ出力
            String eId = _context.logMgr.out(LogMgr.CatExp.ERR, this, e);
            // エラー通知を設定
            setNotifyError(GetBalanceInfoListener.ERROR_RESULT_OTHER,
                    0, eId, null);
        } finally {
            // FeliCaアクセスを終了し、エンジンロックを解除
            stopFelica();

            // 結果を通知する
            try {
                // If the job was cancelled, the CancellationException thrown here is caught below
                // and only logged as a warning, so the listener is never called.
                isCancelled(); // FeliCaアクセスの終了時にキャンセルされている場合は通知処理を行わない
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
     * Throws instead of returning a flag, so each call site in run jumps straight to the
     * CancellationException handler.
     */
    private void isCancelled() throws CancellationException {
        if (cancel) throw new CancellationException();
    }

    /**
     * Clears the listener and passes cancellation to the chip access listener, which can release a
     * run blocked in stop(). Locking this object stops it from running in the middle of a guarded
     * chip step or a notification.
     */
    public synchronized void setCancel() {
        cancel = true;
        _listener = null;
        if (_falImpl != null) _falImpl.setCancel();
    }

    /**
     * The null check makes repeat calls harmless: once chip use has been ended, here or in run,
     * further calls do nothing.
     */
    public synchronized void stopFelica() {
        if (_felica != null) {
            _felica.felicaUseEnd();
            _felica = null;
        }
    }

    /**
     * Fixed class and function codes returned through FunctionCodeInterface.
     */
    public int getClassCode() {
        return 24;
    }

    public int getFunctionCode() {
        return 17;
    }
}
