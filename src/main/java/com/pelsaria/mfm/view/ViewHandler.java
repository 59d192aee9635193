/*
 * Posts work to the Android main looper with a guard, so UI code can be queued from any thread.
 * Each public runUIThread posts a Runnable that checks when it runs, not when it is posted,
 * whether its Content is still active or its Activity is not finishing, and only then calls the
 * private runUIThread. That method logs any exception through AppData's LogMgr and passes the
 * returned message id to TransferState.transferFatalError.
 */
package com.pelsaria.mfm.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.cmnview.AppData;
import com.pelsaria.cmnview.TransferState;

public class ViewHandler implements FunctionCodeInterface {
    /**
     * Created eagerly at class load, so getInstance never returns null and all callers share one
     * Handler.
     */
    private static ViewHandler _instance = new ViewHandler();
    
    private Handler mHandler;

    public static ViewHandler getInstance() {
        return _instance;
    }
    
    private ViewHandler() {
        // Bound to the main looper rather than the calling thread's, so posts reach the UI thread
        // even when the singleton is first touched from a worker thread.
        mHandler = new Handler(Looper.getMainLooper());
    }
    
    // UIスレッドで実行する。実行時点でcontentがアクティブでなければ何もしない。
    public void runUIThread(final Content content, final UIRunnable runnable) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(content.active) {
                    runUIThread(runnable);
                }
            }
        });
    }

    // UIスレッドで実行する。実行時点でactivityが終了中であれば何もしない。
    public void runUIThread(final Activity activity, final UIRunnable runnable) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(!activity.isFinishing()) {
                    runUIThread(runnable);
                }
            }
        });
    }

    private void runUIThread(UIRunnable runnable) {
        try {
            runnable.run();
        } catch (Exception e) {
            String errorMessageId = AppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, this, e);
            TransferState.transferFatalError(errorMessageId);
        }
    }

    @Override
    public int getFunctionCode() {
        return 16;
    }

    @Override
    public int getClassCode() {
        return 68;
    }
    
    public interface UIRunnable {
        void run() throws Exception;
    }
}
