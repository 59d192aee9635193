/*
 * Runs a single FeliCa memory-usage query on its own thread. It announces the start to the
 * listener, opens FeliCa access, waits for the communication implementation to finish, then reads
 * per-system block counts and converts them into MemoryUsageInfomation entries. Each outcome is
 * first recorded in the notify* fields as a result code (100 for success, other values for errors)
 * and delivered afterwards by notifyResult on a separate notification thread, posted from the
 * finally block or from the uncaught-exception handler. setCancel, stopFelica and notifyResult
 * share the instance lock with the critical steps of run, so a cancel clears the listener and
 * suppresses any later callback.
 */
package com.pelsaria.mfmctrl;

import com.pelsaria.cmnctrl.chip.FelicaAccessException;
import com.pelsaria.cmnctrl.data.FelicaErrorInfo;
import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.cmnlib.util.CommonUtil;
import com.pelsaria.mfmctrl.chip.MfmFelicaAccess;
import com.pelsaria.mfmctrl.data.MemoryUsageInfomation;
import com.pelsaria.mfmctrl.data.SystemBlockCntInfoData;
import com.pelsaria.mfmlib.MfmAppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

/**
 * おサイフ使用容量情報取得のすべてのFeliCa制御を行うスレッド
 * 本スレッドの処理中に万が一Errorが発生した場合でも確実に通知を行う
 */
public class FeliCaAllMemoryUsageThread extends ControlThreadAbstract implements Thread.UncaughtExceptionHandler, FunctionCodeInterface {

    /**
     * システムコード用の桁数
     */
    private static final int SYSTEMCODE_DIGITS = 4;
    /**
     * キャンセルしたか (キャンセルした場合、続けて通知処理に繋がる事を防ぐ）
     */
    private boolean cancel = false;
    /**
     * FeliCaアクセス用のクラス （使用開始時に生成、使用終了時に破棄）
     */
    private MfmFelicaAccess _felica = null;
    /**
     * FeliCaAccessListenerの実装クラス （実際にFeliCa通信を実行するクラス）
     */
    private FeliCaAccessListenerImplementation _impl = null;
    /**
     * コアライブラリへ通知する結果コード（正常時は100または101、それ以外はエラー）
     */
    private int notifyCode = 0;
    /**
     * コアライブラリへ通知する結果
     */
    private MemoryUsageInfomation[] notifyMemInfo = null;
    /**
     * エラー時、コアライブラリへ通知するプロセス
     */
    private int notifyPid = 0;
    /**
     * エラー時、コアライブラリへ通知するエラーログ用エラー識別コード
     */
    private String notifyErrId = null;
    /**
     * エラー時、コアライブラリへ通知するFeliCa情報
     */
    private FelicaErrorInfo notifyFelicaErrInfo = null;

    /**
     * コンストラクタ 必須情報を保持し、未捕捉例外ハンドラを登録する
     *
     * @param context  アプリケーションコンテキスト
     * @param listener リスナ
     */
    public FeliCaAllMemoryUsageThread(MfmAppContext context, MemoryUsageListener listener) {
        super();
        // Registers this object as the handler for throwables that escape run, so an Error or
        // RuntimeException still ends in a code 5 notification.
        setUncaughtExceptionHandler(this);
        _context = context;
        _listener = listener;
    }

    /**
     * おサイフ使用容量情報取得のFeliCa制御を一貫して処理する。
     */
    @Override
    public void run() {
        try {
            // 最初にキャンセル状態の確認と開始の通知
            synchronized (this) {
                // Checking cancel and calling the listener under the same lock as setCancel keeps
                // _listener from being cleared between the check and the startingMemoryUsage call.
                isCancelled();
                _listener.startingMemoryUsage();
            }

            // _impl is assigned before FeliCa use starts, so a setCancel arriving from here on can
            // forward the cancel to it.
            _impl = new FeliCaAccessListenerImplementation();
            _felica = new MfmFelicaAccess(_context);
            synchronized (this) {
                // The cancel check and felicaUseStart run atomically with respect to setCancel, so
                // FeliCa use is not started once a cancel has been recorded.
                isCancelled();
                _felica.felicaUseStart(_impl);
            }

            // FeliCa通信処理の終了を待つ
            FeliCaAccessListenerImplementation.Result felicaResult;
            try {
                // Blocks until the communication implementation hands back its result; an
                // interruption while waiting is logged and reported as internal error code 5 with
                // process id 0.
                felicaResult = _impl.stop();
            } catch (InterruptedException e) {
                String errIdentifierCode = _context.logMgr.out(LogMgr.CatExp.ERR, this, e);
                setNotificationErrorMemoryUsage(5, 0, errIdentifierCode);
                return;
            }
            if (felicaResult == null) {
                // A missing result has no exception of its own, so a new IllegalArgumentException
                // is logged only to obtain an error identifier code for the code 5 notification.
                Exception ex = new IllegalArgumentException();
                String errIdentifierCode = _context.logMgr.out(LogMgr.CatExp.ERR, this, ex);
                setNotificationErrorMemoryUsage(5, 0, errIdentifierCode);
                return;
            }

            // Catches a cancel made during the wait before the chip is read.
            isCancelled();
            if (FeliCaAccessListenerImplementation.Code.FINISH == felicaResult.code) {
                List<SystemBlockCntInfoData> list;
                try {
                    synchronized (this) {
                        isCancelled();
                        list = _felica.getSysAreaUseCondInfo();
                    }
                } catch (FelicaAccessException e) {
                    // Errors while reading area usage map to codes: a timeout gives 7 and other
                    // MFC errors give 8, both with FeliCa error info; any other error id becomes 5
                    // without it.
                    if (e.getErrorId() == FelicaAccessException.ID_FELICA_TIMEOUT) {
                        setNotificationErrorMemoryUsage(7, 0, e.getErrIdentifierCode(), e.getFelicaErrInfo());
                    } else if (e.getErrorId() == FelicaAccessException.ID_MFC_OTHER_ERROR) {
                        setNotificationErrorMemoryUsage(8, 0, e.getErrIdentifierCode(), e.getFelicaErrInfo());
                    } else {
                        setNotificationErrorMemoryUsage(5, 0, e.getErrIdentifierCode());
                    }
                    return;
                }
                isCancelled();

                ArrayList<MemoryUsageInfomation> swapList = new ArrayList<MemoryUsageInfomation>();
                for (SystemBlockCntInfoData ssc : list) {
                    // The numeric system code becomes a hex string of SYSTEMCODE_DIGITS digits for
                    // the result entry, while the system number and block counts are passed
                    // through as they are.
                    String systemCode = CommonUtil.intToHexString(ssc.systemCode, SYSTEMCODE_DIGITS);
                    MemoryUsageInfomation memoryInfo =
                            new MemoryUsageInfomation(systemCode, ssc.systemNum, ssc.usedBlocks, ssc.freeBlocks);
                    swapList.add(memoryInfo);
                }

                isCancelled();
                // An empty list still yields an empty array and success code 100.
                MemoryUsageInfomation[] notifyMemoryInfo = swapList.toArray(new MemoryUsageInfomation[swapList.size()]);
                setNotificationCompletionMemoryUsage(100, notifyMemoryInfo);
                return;
            } else {
                // FeliCa通信のエラー種別を通知用の結果コードに変換する
                int errCode;
                int pid = 0;
                // Maps the communication error type to a result code: 0 to 1 (the only case
                // carrying the process id), 1 to 2, 3 to 6, 4 to 7, 5 to 8, and any other type,
                // including 2, to 5. For example errorType 4 is notified as code 7 with pid 0.
                switch (felicaResult.errorType) {
                    case 0:
                        errCode = 1;
                        pid = felicaResult.pId;
                        break;
                    case 1:
                        errCode = 2;
                        break;
                    case 3:
                        errCode = 6;
                        break;
                    case 4:
                        errCode = 7;
                        break;
                    case 5:
                        errCode = 8;
                        break;
                    default:
                        errCode = 5;
                        break;
                }
                setNotificationErrorMemoryUsage(errCode, pid, felicaResult.errorIdentifierCode, felicaResult.felicaErrInfo);
                return;
            }

        } catch (CancellationException e) {
        } catch (FelicaAccessException e) {
            // Reached for a FelicaAccessException thrown outside the area read; here only MFC
            // other errors get their own code 8, so a timeout is reported as 5.
            if (e.getErrorId() == FelicaAccessException.ID_MFC_OTHER_ERROR) {
                setNotificationErrorMemoryUsage(8, 0, e.getErrIdentifierCode(), e.getFelicaErrInfo());
            } else {
                // その他のエラーは内部エラーとして処理
                setNotificationErrorMemoryUsage(5, 0, e.getErrIdentifierCode());
            }
        } finally {
            // Always release FeliCa first, whatever path left the try. The isCancelled() check
            // then throws if cancelled, so no notification is posted after a cancel. That
            // CancellationException is caught below and only logged as a warning. With no result
            // set, a throwable is on its way to uncaughtException, which posts code 5.
            stopFelica();
            try {
                isCancelled();
                if (notifyCode != 0) {
                    // Delivery runs on a separate thread via Notification.startThread, so listener
                    // callbacks do not execute on this FeliCa thread.
                    Notification.startThread(_context, new Runnable() {
                        @Override
                        public void run() {
                            notifyResult();
                        }
                    });
                }
            } catch (Exception e) {
                _context.logMgr.out(LogMgr.CatExp.WAR, this, e);
            }
        }
    }

    /**
     * キャンセルされたかチェックする
     *
     * @throws CancellationException キャンセルされていた場合にスローする
     */
    private void isCancelled() throws CancellationException {
        // cancel is set only by setCancel and never reset, so once cancelled every later check
        // throws.
        if (cancel) {
            throw new CancellationException();
        }
    }

    /**
     * コアライブラリへの通知に必要な情報を登録する（FeliCa使用容量取得成功）
     *
     * @param result    結果コード
     * @param memInfo   結果
     */
    private void setNotificationCompletionMemoryUsage(int result, MemoryUsageInfomation[] memInfo) {
        // Only called with 100 here; notifyResult treats both 100 and 101 as success and passes
        // the array through.
        notifyCode = result;
        notifyMemInfo = memInfo;
    }

    /**
     * コアライブラリへの通知に必要な情報を登録する（FeliCa使用容量取得失敗）
     *
     * @param result 結果コード
     * @param pid      エラーの場合の該当プロセス（通知不要なエラーの場合は、0）
     * @param errIdentifierCode    エラー識別コード
     * @param felicaErrInfo    FeliCaエラー情報
     */
    private void setNotificationErrorMemoryUsage(int result, int pid, String errIdentifierCode, FelicaErrorInfo felicaErrInfo) {
        // Overwrites any earlier registration, so the last one before delivery wins; this lets
        // uncaughtException replace a result set earlier in run with code 5.
        notifyCode = result;
        notifyPid = pid;
        notifyErrId = errIdentifierCode;
        notifyFelicaErrInfo = felicaErrInfo;
    }

    /**
     * コアライブラリへの通知に必要な情報を登録する（FeliCa使用容量取得失敗）
     *
     * @param result 結果コード
     * @param pid      エラーの場合の該当プロセス（通知不要なエラーの場合は、0）
     * @param errIdentifierCode    エラー識別コード
     */
    private void setNotificationErrorMemoryUsage(int result, int pid, String errIdentifierCode) {
        // Used for errors without chip details, so the listener receives null FeliCa error info.
        setNotificationErrorMemoryUsage(result, pid, errIdentifierCode, null);
    }

    /**
     * 処理をキャンセルする。
     */
    @Override
    synchronized public void setCancel() {
        // Clearing _listener under the lock makes any later notifyResult skip the callback, so a
        // cancelled request reports nothing.
        cancel = true;
        _listener = null;
        // _impl is null until run creates it; the cancel is forwarded to the communication side
        // only once it exists.
        if (_impl != null) {
            _impl.setCancel();
        }
    }

    /**
     * FeliCaを終了
     *
     * <p>
     * FeliCaクラスを終了する
     * </p>
     *
     */
    @Override
    synchronized public void stopFelica() {
        // The null check makes repeated calls harmless, as happens when the finally block and then
        // uncaughtException both release FeliCa.
        if (_felica != null) {
            _felica.felicaUseEnd();
            _felica = null;
        }
    }

    /**
     * Errorが発生した場合
     * 必ずコアライブラリ通知を行う
     *
     * @param t 例外が発生したスレッド
     * @param e 発生したException
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Wraps the Throwable, which may be an Error, in an Exception for the logger call; the
        // returned identifier goes into the code 5 notification.
        Exception ex = new Exception(e);
        String errIdentifierCode = _context.logMgr.out(LogMgr.CatExp.ERR, this, ex);

        setNotificationErrorMemoryUsage(5, 0, errIdentifierCode);
        stopFelica();
        // Posts without a cancel check; after a cancel, the cleared _listener still suppresses the
        // callback.
        Notification.startThread(_context, new Runnable() {
            @Override
            public void run() {
                notifyResult();
            }
        });
    }

    /**
     * 結果をリスナーに通知する。
     * 生成スレッドと別スレッドからコールされる。
     */
    synchronized private void notifyResult() {
        try {
            // A null listener, after a cancel or an earlier delivery, means nothing is sent.
            if (_listener != null) {
                if (100 == notifyCode || 101 == notifyCode) {
                    _listener.completionMemoryUsage(notifyCode, notifyMemInfo);
                } else {
                    _listener.errorMemoryUsage(notifyCode, notifyPid, notifyErrId, notifyFelicaErrInfo);
                }
            }
        } catch (Exception e) {
            _context.logMgr.out(LogMgr.CatExp.WAR, this, e);
        } finally {
            // Clearing the listener after the first delivery limits each instance to one callback,
            // even if two notification threads are started.
            _listener = null;
        }
    }

    /**
     * クラス種別を取得する
     *
     * @return クラス種別
     */
    @Override
    public int getClassCode() {
        return 3;
    }

    /**
     * 機能種別を取得する
     *
     * @return 機能種別
     */
    @Override
    public int getFunctionCode() {
        return 17;
    }

    /**
     * コアライブラリのリスナ
     */
    private MemoryUsageListener _listener;
    /**
     * アプリケーションコンテキスト
     */
    private MfmAppContext _context;
}
