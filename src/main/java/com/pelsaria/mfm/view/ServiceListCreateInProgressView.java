/*
 * Shows the processing screen and starts service-list creation through ControlFunctionLibrary,
 * then routes the outcome to the next state. The constructor registers an inner listener with
 * CreateServiceListNotificationListener before calling createServiceList, so callbacks can reach
 * this view. When the library reports a start, the listener moves to the setup state. When it
 * reports an error, the listener maps the result code to an error state. Each callback clears the
 * shared listener in its finally block. onActivityDestroy also clears it and stops any creation
 * still running.
 */
package com.pelsaria.mfm.view;

import android.app.Activity;

import com.pelsaria.analysis.AnalysisManager;
import com.pelsaria.analysis.MfmStamp;
import com.pelsaria.cmnctrl.data.FelicaErrorInfo;
import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.cmnview.BaseWindowView;
import com.pelsaria.mfm.MfmAppData;
import com.pelsaria.mfm.MfmStateId;
import com.pelsaria.mfm.MfmTransferData_Pid;
import com.pelsaria.mfm.MfmTransferStateData;
import com.pelsaria.mfm.main.R;
import com.pelsaria.mfmctrl.ControlFunctionLibrary;
import com.pelsaria.mfmctrl.ControlFunctionLibraryException;

/**
 * 更新判定中のViewです。
 */
public class ServiceListCreateInProgressView extends BaseWindowView implements FunctionCodeInterface {

	/**
	 * コンストラクタです。
	 * @param	activity　現在走っているActivity
	 * @param	updateJudgement  更新判定の指定
	 * @param	notifyUicc UICCへの再開通知を行う場合は true
	 */
	public ServiceListCreateInProgressView(Activity activity, boolean updateJudgement, boolean notifyUicc){
		super(activity);

		//解析：アクセス回数
		AnalysisManager.stamp(MfmStamp.Event.SCREEN_WID_1_1);

		// The content view is set before creation starts, so the processing layout is showing
		// while the library works.
		activity.setContentView(R.layout.win_processing);

		try {
			ControlFunctionLibrary cfl = ControlFunctionLibrary.getInstance();
			ServicePreference cp = ServicePreference.getInstance();

			// The stored flag is combined with notifyUicc using a non-short-circuit &, so a UICC
			// restart notice is requested only when both are true; for example, notifyUicc true
			// with a stored false sends false.
			boolean conductUiccInit = cp.loadConductUiccInit(activity);

			// ノーティフィケーションリスナーを作製
			CreateServiceListNotificationListener.setListener(new ServiceListCreateInProgressListener());

			// サービスリスト作成開始
			cfl.createServiceList(updateJudgement, notifyUicc & conductUiccInit, CreateServiceListNotificationListener.getInstance());
		} catch (ControlFunctionLibraryException e) {
			// 想定外のエラー
			String errorId = MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, this, e);
			// 異常終了遷移
			transferFatalError(errorId);
		}
	}

	/**
	 * 本クラスの終了処理を行います。
	 */
	@Override
	public void onActivityDestroy(){
		// リスナ除去
		CreateServiceListNotificationListener.resetListener();
	    // The listener is cleared first and the running creation is stopped after it, so the
	    // static listener no longer refers to this destroyed view.
	    ControlFunctionLibrary cfl = ControlFunctionLibrary.getInstance();
	    cfl.stopServiceList();
	}

	/**
	 * イベントリスナです。
	 */
	private class ServiceListCreateInProgressListener extends CreateServiceListBaseListener{
		//エラー遷移処理
		public boolean errorUpdate(int result, int pid, String errIdentifierCode, FelicaErrorInfo felicaErrInfo){
			try {
				// Result codes run from -10 to -1. Both -10 and -3 open the settings app. Codes
				// -9, -8 and -7 pass the error id and FeliCa error info to the next state, and -1
				// passes the failing pid. Any other value, including 0, is treated as fatal and
				// uses errIdentifierCode as the error id.
				switch (result) {
					case -10:
						transferState(MfmStateId.COMMANDID_START_SETTINGAPP);
						break;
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
					case -7:
						//MPI（通信・サーバーエラー）
						//データ格納
						MfmTransferStateData mpiData = new MfmTransferStateData();
						mpiData.errorId = errIdentifierCode;
						mpiData.felicaErrInfo = felicaErrInfo;
						transferState(MfmStateId.COMMANDID_TRANS_MFC_PERM_INSPECT, mpiData);
						break;
					case -6:
						transferState(MfmStateId.COMMANDID_TRANS_INCONSISTENT);
						break;
					case -5:
						transferState(MfmStateId.COMMANDID_TRANS_DATABROKEN);
						break;
					case -4:
						transferState(MfmStateId.COMMANDID_TRANS_DBACCESS_ERROR);
						break;
					case -3:
						transferState(MfmStateId.COMMANDID_START_SETTINGAPP);
						break;
					case -2:
						transferState(MfmStateId.COMMANDID_TRANS_FELICALOCKED);
						break;
					case -1:
						//Password-ID エラー
						//エラーが起きたPid情報を引数にして遷移
						//データ格納
						MfmTransferData_Pid pdata1 = new MfmTransferData_Pid();
						pdata1.pid = pid;
						transferState(MfmStateId.COMMANDID_TRANS_FELICAINUSE, pdata1);
						break;
					default:
						// 適正でないエラーコードが帰ってくる場合
						transferFatalError(errIdentifierCode);
						break;
				}
			} catch (Exception e) {
				// 想定外のエラー
				String errorId = MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, ServiceListCreateInProgressView.this, e);
				// 異常終了遷移
				transferFatalError(errorId);
			} finally {
				// リスナ除去
				CreateServiceListNotificationListener.resetListener();
			}
			// falseでは戻ってこない
			return true;
		}

		//開始遷移処理
		public boolean startingUpdate() {
			try{
				transferState(MfmStateId.COMMANDID_TRANS_SETUP);
			} catch (Exception e) {
				ControlFunctionLibrary cfl = ControlFunctionLibrary.getInstance();
				cfl.stopServiceList();
				String errorId = MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, ServiceListCreateInProgressView.this, e);
				// 異常終了遷移
				transferFatalError(errorId);
				return false;
			} finally {
				// リスナ除去
				CreateServiceListNotificationListener.resetListener();
			}

			// Both the normal path and the failure path return false, and the finally block clears
			// the listener in either case.
			return false;
		}
	}

	@Override
	public int getClassCode() {
		// Class code 26 is unique among the views here, while function code 16 is shared by every
		// view in this package shown.
		return 26;
	}

	@Override
	public int getFunctionCode() {
		return 16;
	}
}
