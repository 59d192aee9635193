/*
 * A worker thread that builds a FunctionProvider with all five function objects enabled, sets a
 * push-sending flag in shared preferences, and reports completion to the listener with upgrade
 * type NONE. The constructor stores the context and listener and calls Sg.load before the thread
 * runs. The work happens off the caller's thread only when it is started through start rather than
 * by calling run directly.
 */
package com.pelsaria.mfm.main.model.internal.dummy;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.pelsaria.mfm.main.model.CentralFunc;
import com.pelsaria.mfm.main.model.CreditCardFunc;
import com.pelsaria.mfm.main.model.ExtIcCardFunc;
import com.pelsaria.mfm.main.model.MemoryUsageFunc;
import com.pelsaria.mfm.main.model.ModelGateway;
import com.pelsaria.mfm.main.model.NoticeFunc;
import com.pelsaria.mfm.main.policy.sg.Sg;

/**
 * ModelGatewayの初期化処理ダミー。
 */
public class InitializeWorkerDummy extends Thread {

    /**
	 * コンテキスト.
	 */
	private Context _context;
	
	/**
	 * 初期化通知リスナ.
	 */
	private ModelGateway.InitializeListener _listener;
	
    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param listener 初期化通知リスナ
     */
    public InitializeWorkerDummy(final Context context, final ModelGateway.InitializeListener listener){
        _context = context;
        _listener = listener;

        Sg.load(_context);
    }

    @Override
    public void run() {

        // The thread was created without a Runnable, so Thread.run does nothing here.
        super.run();

        FunctionProviderEntity fp = new FunctionProviderEntity();
        // All five enable calls finish before the provider reaches the listener, so none of its
        // @Nullable getters returns null at that point.
        fp.enableCentralFunc(_context);
        fp.enableExtIcCardFunc(_context);
        fp.enableMemoryUsageFunc(_context);
        fp.enableNoticeFunc(_context);
        fp.enableCreditCardFunc(_context);

        // プッシュ情報送信フラグを設定する
        SharedPreferences notice_pref = _context.getSharedPreferences("MfmNoticeStorage", Context.MODE_PRIVATE);
        SharedPreferences.Editor notice_editor = notice_pref.edit();
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so
        // this process sees the value of 1 before onComplete is called.
        notice_editor.putInt("PushInfoSending", 1);
        notice_editor.apply();

        // onComplete is invoked on this worker thread, not on the thread that created the worker.
        _listener.onComplete(fp, new ModelGateway.InitializedState(ModelGateway.InitializedState.UpgradeType.NONE));
    }

    /**
     * Each getter returns null until its matching enable method has run; each enable call creates
     * a fresh object and replaces any earlier one.
     */
    private class FunctionProviderEntity implements ModelGateway.FunctionProvider {
        private CentralFunc _centralFunc;
        private ExtIcCardFunc _extIcCardFunc;
        private CreditCardFunc _creditCardFunc;
        private MemoryUsageFunc _memoryUsageFunc;
        private NoticeFunc _noticeFunc;

        @Override
        @Nullable
        public CentralFunc getCentralFunc() {
            return _centralFunc;
        }

        public void enableCentralFunc(Context context) {
            _centralFunc = new CentralFuncDummy(context);
        }

        @Override
        @Nullable
        public ExtIcCardFunc getExtIcCardFunc() {
            return _extIcCardFunc;
        }

        public void enableExtIcCardFunc(Context context) {
            _extIcCardFunc = new ExtIcCardFuncDummy(context);
        }

        @Override
        @Nullable
        public CreditCardFunc getCreditCardFunc() {
            return _creditCardFunc;
        }

        public void enableCreditCardFunc(Context context) {
            _creditCardFunc = new CreditCardFuncDummy(context);
        }

        @Override
        @Nullable
        public MemoryUsageFunc getMemoryUsageFunc() {
            return _memoryUsageFunc;
        }

        public void enableMemoryUsageFunc(Context context) {
            _memoryUsageFunc = new MemoryUsageFuncDummy(context);
        }

        @Override
        @Nullable
        public NoticeFunc getNoticeFunc() {
            return _noticeFunc;
        }

        public void enableNoticeFunc(Context context) {
            _noticeFunc = new NoticeFuncDummy(context);
        }
    }
}
