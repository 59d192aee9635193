/*
 * Shows a processing screen while the credit card service list is fetched in the background, then
 * moves on according to the result. The constructor records a screen stamp, shows the processing
 * layout and starts the fetch on the shared ControlFunctionLibrary singleton with a
 * CCListListener. That listener later moves to the list screen on success, or to an error screen
 * chosen by the error code. onActivityDestroy stops the fetch started in the constructor, so the
 * two form a start/stop pair.
 */
package com.pelsaria.mfm.view;

import android.app.Activity;

import com.pelsaria.analysis.AnalysisManager;
import com.pelsaria.analysis.MfmStamp;
import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnview.BaseWindowView;
import com.pelsaria.mfm.MfmStateId;
import com.pelsaria.mfm.MfmTransferData_GpasError;
import com.pelsaria.mfm.main.R;
import com.pelsaria.mfmctrl.ControlFunctionLibrary;
import com.pelsaria.mfmctrl.ControlFunctionLibraryException;
import com.pelsaria.mfmctrl.GetCCServiceInfoListener;
import com.pelsaria.mfmctrl.gpas.GpasAccessException;

/**
 * クレジットカード選択(処理中)画面.
 */
public class CCListInProgressView extends BaseWindowView implements FunctionCodeInterface{

	//ControlFunctionLibraryインスタンス
	private ControlFunctionLibrary cfl = ControlFunctionLibrary.getInstance();

	/**
	 * @param activity アクティビティ
	 * @throws UIException 予期せぬエラーが発生した場合
	 */
	public CCListInProgressView(Activity activity) throws UIException {
		super(activity);
		
		AnalysisManager.stamp(MfmStamp.Event.SCREEN_WID_10_1);
		activity.setContentView(R.layout.win_processing);
		//クレジットカード情報登録・更新リスナ登録
		try {
			// If the library throws while starting, the fetch never begins and the screen is not
			// built; the cause is kept inside the UIException.
			cfl.startGetCCServiceInfo(new CCListListener());
		} catch (ControlFunctionLibraryException e) {
			throw new UIException("Invalid status.", e);
		}
	}
	/* (非 Javadoc)
	 * @see com.pelsaria.cmnview.BaseWindowView#onActivityDestroy()
	 */
	@Override
	public void onActivityDestroy() {
		cfl.stopGetCCServiceInfo();
	}

	/* (非 Javadoc)
	 * @see com.pelsaria.cmnlib.FunctionCodeInterface#getClassCode()
	 */
	public int getClassCode() {
		return 96;
	}

	/* (非 Javadoc)
	 * @see com.pelsaria.cmnlib.FunctionCodeInterface#getFunctionCode()
	 */
	public int getFunctionCode() {
		return 16;
	}

	/**
	 * クレジットカードリスト登録・更新リスナ.
	 */
	private class CCListListener implements GetCCServiceInfoListener {
		/**
		 * 取得完了時処理.<br>
		 */
		public void onComplete() {
			// クレジットカード選択(メイン)画面に遷移
			transferState(MfmStateId.COMMANDID_TRANS_CCLIST_MAIN);
		}
		
		/* (非 Javadoc)
		 * @see com.pelsaria.mfmctrl.GetCCServiceInfoListener#onError(com.pelsaria.mfmctrl.GetCCServiceInfoListener.ErrorCode, java.lang.String, com.pelsaria.mfmctrl.gpas.GpasAccessException)
		 */
		public void onError(GetCCServiceInfoListener.ErrorCode errCode, String errorId, GpasAccessException gpasEx){
			// Each known error code picks a fixed target screen, and the GPAS case also passes the
			// caught exception along in MfmTransferData_GpasError. Any other code ends in the
			// fatal error screen with the given errorId.
			switch (errCode) {
			case ERROR_RESULT_DB_ACCESS://発行済ID/トランザクション領域獲得 DBアクセス失敗
				//DBアクセス不能エラー画面(ID：77)へ遷移
				transferState(MfmStateId.COMMANDID_TRANS_DBACCESS_ERROR);
				break;
			case ERROR_RESULT_FILE_FAILURE://ファイルDLエラー
				//FeliCa共通エラー画面(ID：19)へ遷移
				transferState(MfmStateId.COMMANDID_TRANS_DATABROKEN);
				break;
			case ERROR_RESULT_GPAS_ACCESS://GPAS通信エラー
				//一般エラー画面(ID：90)へ遷移
				transferState(MfmStateId.COMMANDID_TRANS_GPAS_ERROR,new MfmTransferData_GpasError(gpasEx));
				break;
			default:
				transferFatalError(errorId);
				break;
			}
		}
	}
}
