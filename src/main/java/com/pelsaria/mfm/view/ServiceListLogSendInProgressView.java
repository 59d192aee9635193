/*
 * Shows the processing screen while the stored error report is sent, then moves on to the
 * version-up check. This happens whether the send succeeds, fails, or throws at the start. The
 * constructor starts the send with an inner listener, and the listener's finished callback
 * performs the transition. onActivityDestroy stops any send still in progress.
 */
package com.pelsaria.mfm.view;

import android.app.Activity;

import com.pelsaria.analysis.AnalysisManager;
import com.pelsaria.analysis.MfmStamp;
import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.cmnlib.log.LogMgrEventListener;
import com.pelsaria.cmnview.BaseWindowView;
import com.pelsaria.mfm.MfmAppData;
import com.pelsaria.mfm.MfmStateId;
import com.pelsaria.mfm.main.R;
import com.pelsaria.mfm.main.ServiceListActivity;

/**
 * エラーログ送信中のViewです。
 */
public class ServiceListLogSendInProgressView extends BaseWindowView implements FunctionCodeInterface {

	private ServiceListActivity _activity = null;

	/**
	 * コンストラクタです。
	 * @param activity　現在走っているActivity
	 */
	public ServiceListLogSendInProgressView(Activity activity){
		super(activity);

		//解析：アクセス回数
		AnalysisManager.stamp(MfmStamp.Event.SCREEN_WID_1_6);

		// The cast requires the activity to be a ServiceListActivity; any other Activity throws
		// ClassCastException here, before any send begins.
		_activity = (ServiceListActivity)activity;
		_activity.setContentView(R.layout.win_processing);

		// If starting the send throws, the view goes straight to the version-up check, and
		// finished is not relied on in that case.
		try {
			// 送信開始
			MfmAppData.getInstance().logMgr.sendErrReport(new LogMgrEventImpl());
		} catch (Exception e) {
			//送信エラーが発生時は無視。次に進める
			transferState(MfmStateId.COMMANDID_TRANS_VERSIONUP_CHECK);
		} finally {
			// 何があってもエラーログは消しておく
			MfmAppData.getInstance().logMgr.deleteErrReport();
		}
	}

	@Override
	public void onActivityDestroy(){
		// エラーログ送信リスナを除去 エラーログ再送抑止
		try {
			// A failure to stop the send is logged only as a warning, with no error transition,
			// because the view is already being destroyed.
			MfmAppData.getInstance().logMgr.stopSendingErrReport();
		} catch (Exception e) {
			MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.WAR, this, e);
		}
	}

	@Override
	public int getClassCode() {
		return 33;
	}

	@Override
	public int getFunctionCode() {
		return 16;
	}

	/**
	 * エラーログ送信のイベントリスナ
	 */
	protected class LogMgrEventImpl implements LogMgrEventListener {
		public void finished(int result, String errIdentifierCode) {
			//送信完了
			//送信完了・エラーに関わらず次に進める
			try {
				// Both result and errIdentifierCode are ignored, so success and failure continue
				// the same way.
				transferState(MfmStateId.COMMANDID_TRANS_VERSIONUP_CHECK);
			} catch (Exception e) {
				// 想定外のエラー
				String errorId = MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, ServiceListLogSendInProgressView.this, e);
				// 異常終了遷移
				transferFatalError(errorId);
			}
		}
	}
}
