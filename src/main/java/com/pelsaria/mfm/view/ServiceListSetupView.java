/*
 * Shows a progress dialog with a cancel button while the service list is built. onStartDialog
 * registers the inner listener with CreateServiceListNotificationListener. The library then
 * reports progress through updating, and the final outcome through completionUpdate or
 * errorUpdate. Both outcome callbacks clear the shared listener in their finally blocks. The
 * cancel button asks the library to stop asynchronously, and onActivityDestroy stops creation
 * synchronously after clearing the listener.
 */
package com.pelsaria.mfm.view;

import android.app.Activity;

import com.pelsaria.analysis.AnalysisManager;
import com.pelsaria.analysis.MfmStamp;
import com.pelsaria.cmnctrl.data.FelicaErrorInfo;
import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.mfm.MfmAppData;
import com.pelsaria.mfm.MfmStateId;
import com.pelsaria.mfm.MfmTransferData_CondMsgPattern;
import com.pelsaria.mfm.MfmTransferStateData;
import com.pelsaria.mfm.main.R;
import com.pelsaria.mfmctrl.ControlFunctionLibrary;

/**
 * サービスリスト生成中のViewです。
 */
public class ServiceListSetupView extends BaseMsg1Btn1ProgressDialogView implements FunctionCodeInterface {

	/**
	 * イベントリスナです。
	 */
	private class ServiceListSetupListener extends CreateServiceListBaseListener{
		/**
		 * The completion value passed to completionUpdate is a flag word, not a percentage, so the
		 * bar is set to this fixed 100.
		 */
		public static final int COMPLETION_PROGRESS = 100;
		/**
		 * The three condition bits are 0x1, 0x2 and 0x4, each with the 0x70000000 marker, so a
		 * test on a single condition also requires the marker bits.
		 */
		public static final int CODE_COND_FLAG = 0x70000000;
		public static final int CODE_COND_NETWROK_FAILURE = 0x70000001;
		public static final int CODE_COND_SERVICE_MISSING = 0x70000002;
		public static final int CODE_COND_OLD_VERSION = 0x70000004;

		public boolean completionUpdate(int completion){
			try {
				updateProgress(COMPLETION_PROGRESS);	// 100%

				// A value is conditional if any marker bit is set. For example, 0x70000003 masks
				// to 0x70000000, which is above 0, so network failure and missing service are
				// true, old version is false, and the pattern is 2. A plain 0 goes straight to the
				// service list. A value of 0x70000000 with no condition bit matches no pattern and
				// becomes fatal.
				if(0 < (completion & CODE_COND_FLAG)){
					// 条件付き完了
					// : ネットワークサービス取得失敗
					boolean isNetworkFailure = (CODE_COND_NETWROK_FAILURE == (completion & CODE_COND_NETWROK_FAILURE));
					// : サービス欠落
					boolean isServiceMissing = (CODE_COND_SERVICE_MISSING == (completion & CODE_COND_SERVICE_MISSING));
					// : 古いバージョンが存在
					boolean isOldVersion = (CODE_COND_OLD_VERSION == (completion & CODE_COND_OLD_VERSION));

					// ステートデータ作製
					MfmTransferData_CondMsgPattern pdata = new MfmTransferData_CondMsgPattern();

					// パターン（注意文言）を決定する
					if(isNetworkFailure && !isServiceMissing && !isOldVersion){
						// ネットワーク不良のケース
						pdata.pattern = 1;
					} else if(isNetworkFailure && isServiceMissing && !isOldVersion){
						// ネットワーク不良 and サービス欠落のケース
						pdata.pattern = 2;
					} else if(isNetworkFailure && !isServiceMissing && isOldVersion){
						// ネットワーク不良 and 古いバージョンが存在しているのケース
						pdata.pattern = 3;
					} else if(isNetworkFailure && isServiceMissing && isOldVersion){
						// ネットワーク不良 and サービス欠落 and 古いバージョンが存在しているのケース
						pdata.pattern = 4;
					} else if(!isNetworkFailure && isServiceMissing && !isOldVersion){
						// サービス欠落のケース
						pdata.pattern = 5;
					} else if(!isNetworkFailure && !isServiceMissing && isOldVersion){
						// 古いバージョンが存在しているのケース
						pdata.pattern = 6;
					} else if(!isNetworkFailure && isServiceMissing && isOldVersion){
						// サービス欠落 and 古いバージョンが存在しているのケース
						pdata.pattern = 7;
					} else {
						// その他想定外のケース
						// 異常終了遷移
						MfmAppData mfmData = MfmAppData.getInstance();
						// A new Exception is logged only to get an error id for this unexpected
						// flag combination. The early return true still runs the finally block,
						// which clears the listener.
						String errorId = mfmData.logMgr.out(LogMgr.CatExp.ERR, ServiceListSetupView.this, new Exception());
						transferFatalError(errorId);
						return true;
					}

					transferState(MfmStateId.COMMANDID_TRANS_CONDITIONALERROR, pdata);

				} else {
					// 作成完了
					transferState(MfmStateId.COMMANDID_TRANS_SERVICELIST);
				}
			} catch (Exception e) {
				String errorId = MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, ServiceListSetupView.this, e);
				// 異常終了遷移
				transferFatalError(errorId);
			} finally {
				// リスナ除去
				CreateServiceListNotificationListener.resetListener();
			}
			return true;
		}

		/**
		 * Only -9, -8, -6, -5 and -4 are handled here, and -6 means update cancelled in this view.
		 * Every other code, including those the in-progress view accepts, becomes a fatal error
		 * with errIdentifierCode.
		 */
		public boolean errorUpdate(int result, int pid, String errIdentifierCode, FelicaErrorInfo felicaErrInfo){
			try {
				switch (result) {
				case -9:
					//データ格納
					MfmTransferStateData moData = new MfmTransferStateData();
					moData.errorId = errIdentifierCode;
					moData.felicaErrInfo = felicaErrInfo;
					transferState(MfmStateId.COMMANDID_TRANS_MFC_OTHER_ERROR, moData);
					break;
				case -8:
					//データ格納
					MfmTransferStateData ftoData = new MfmTransferStateData();
					ftoData.errorId = errIdentifierCode;
					ftoData.felicaErrInfo = felicaErrInfo;

					//FeliCa タイムアウトエラー
					transferState(MfmStateId.COMMANDID_TRANS_FELICA_TIMEOUT, ftoData);
					break;
				case -6:
					transferState(MfmStateId.COMMANDID_TRANS_UPDATECANCEL);
					break;
				case -5:
					transferState(MfmStateId.COMMANDID_TRANS_DATABROKEN);
					break;
				case -4:
					transferState(MfmStateId.COMMANDID_TRANS_DBACCESS_ERROR);
					break;
				default:
					// 適正でないエラーコードが帰ってくる場合
					transferFatalError(errIdentifierCode);
					break;
				}
			} catch (Exception e) {
				String errorId = MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, ServiceListSetupView.this, e);
				// 異常終了遷移
				transferFatalError(errorId);
			} finally {
				// リスナ除去
				CreateServiceListNotificationListener.resetListener();
			}
			return true;
		}

		/**
		 * The method returns true on both paths, because result is set to true again in the catch
		 * block.
		 */
		public boolean updating(int completion) {
			boolean result = true;

			try{
				// 進捗更新
				updateProgress(completion);
			} catch (Exception e) {
				// 処理を中断させる（戻り値はみない）
				ControlFunctionLibrary cfl = ControlFunctionLibrary.getInstance();
				// Creation is stopped before the fatal transition so that no more progress
				// callbacks are driven by a failing dialog.
				cfl.stopServiceList();
				// 想定外のエラー
				String errorId = MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, ServiceListSetupView.this, e);
				// 異常終了遷移
				transferFatalError(errorId);
				result = true;
			}

			return result;
		}

		public boolean startingUpdate() {
			// This view does nothing when creation starts, but it returns true, unlike the
			// in-progress view's false.
			return true;
		}
	}

	public ServiceListSetupView(Activity activity) {
		super(activity);

		//解析：アクセス回数
		AnalysisManager.stamp(MfmStamp.Event.SCREEN_WID_1_4);


	}

	/**
	 * The listener is registered only once the dialog starts, not in the constructor.
	 */
	@Override
	public void onStartDialog() {
		// ノーティフィケーションリスナーを設定
		CreateServiceListNotificationListener.setListener(new ServiceListSetupListener());
	}

	@Override
	public void onActivityDestroy(){
		// The base class is cleaned up first, then the listener is cleared, and creation is
		// stopped last.
		super.onActivityDestroy();

		// リスナ除去
		CreateServiceListNotificationListener.resetListener();
		//キャンセル処理
	    ControlFunctionLibrary cfl = ControlFunctionLibrary.getInstance();
	    cfl.stopServiceList();
	}

	@Override
	public void onSetViewParts() {
		setTitleMsg(R.string.dlg_title_002);
		setTitleIcon(R.drawable.dlg_icon_info);
		setBtn1Text(R.string.btn_msg_004);
		setMsg1Text(R.string.dlg_msg_004);
	}

	@Override
	public void onDialogButtonClick() {

		//解析：アクセス回数
		AnalysisManager.stamp( MfmStamp.Event.ACTION_WID_1_4_CANCEL );

		try{
			// The button is disabled before the asynchronous stop is requested, so repeated taps
			// send only one stop request.
			if (isBtnEnabled()) {
		        setBtnDisabled();	// ボタンを押せなくする

		        //キャンセル処理
		        ControlFunctionLibrary cfl = ControlFunctionLibrary.getInstance();
		        cfl.stopServiceListAsync();
			}
		} catch (Exception e) {
			String errorId = MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, this, e);
			// 異常終了遷移
			transferFatalError(errorId);
		}
	}

	@Override
	public int getClassCode() {
		return 40;
	}

	@Override
	public int getFunctionCode() {
		return 16;
	}
}
