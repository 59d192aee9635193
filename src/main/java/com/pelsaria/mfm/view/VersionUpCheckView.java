/*
 * Shows the processing layout and starts a version check through the shared
 * ControlFunctionLibrary, with StartVersionUpCheckImpl as the callback. onComplete sends forced or
 * optional upgrade results to the version-up state with isForce set, and sends any other result to
 * the tutorial. onError maps memory-full, file-failure and network errors to their own states, and
 * sends any other code to a fatal error. onActivityDestroy stops the check started in the
 * constructor.
 */
package com.pelsaria.mfm.view;

import android.app.Activity;

import com.pelsaria.analysis.AnalysisManager;
import com.pelsaria.analysis.MfmStamp;
import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.cmnview.AppData;
import com.pelsaria.cmnview.BaseWindowView;
import com.pelsaria.mfm.MfmStateId;
import com.pelsaria.mfm.MfmTransferData_VersionUpInfo;
import com.pelsaria.mfm.main.R;
import com.pelsaria.mfmctrl.ControlFunctionLibrary;
import com.pelsaria.mfmctrl.ControlFunctionLibraryException;
import com.pelsaria.mfmctrl.VersionUpCheckListener;

public class VersionUpCheckView extends BaseWindowView 
	implements FunctionCodeInterface {
	/**
	 * Singleton instance, so the same library object that starts the check is the one stopped in
	 * onActivityDestroy.
	 */
	protected ControlFunctionLibrary cfl = ControlFunctionLibrary.getInstance();

	public VersionUpCheckView(Activity activity){
		super(activity);
		AnalysisManager.stamp(MfmStamp.Event.SCREEN_WID_1_15);
		activity.setContentView(R.layout.win_processing);

		// Only ControlFunctionLibraryException is caught here. Any other exception from starting
		// the check propagates out of the constructor.
		try{
			cfl.startVersionUpCheck(new StartVersionUpCheckImpl());
		}catch(ControlFunctionLibraryException oe){
			String errorId = AppData.getInstance().logMgr.out(LogMgr.CatExp.ERR,this, oe);
			transferFatalError(errorId);
		}
	}

	public void onActivityDestroy(){
		cfl.stopVersionUpCheck();
   	}

	@Override
	public int getFunctionCode() {
		return 16;
	}

	@Override
	public int getClassCode() {
		return 95;
	}

    protected class StartVersionUpCheckImpl implements VersionUpCheckListener {

		@Override
		public void onComplete(CompleteCode code) {
			try{
				if(code == CompleteCode.UPGRADE_AVAILABLE_FORCE){
					// The isForce flag in the transfer data tells the version-up state whether
					// declining is allowed.
					MfmTransferData_VersionUpInfo data = new MfmTransferData_VersionUpInfo();
					data.isForce = true;
					transferState(MfmStateId.COMMANDID_TRANS_VERSIONUP, data);
				} else if(code == CompleteCode.UPGRADE_AVAILABLE_OPTIONAL){
					MfmTransferData_VersionUpInfo data = new MfmTransferData_VersionUpInfo();
					data.isForce = false;
					transferState(MfmStateId.COMMANDID_TRANS_VERSIONUP, data);
				} else{
					// Reached for every completion code other than the two upgrade results.
					transferState(MfmStateId.COMMANDID_SHOW_TUTORIAL);
				}
			}catch(Exception e){
				String errorId = AppData.getInstance().logMgr.out(LogMgr.CatExp.ERR,VersionUpCheckView.this, e);
				transferFatalError(errorId);
			}
		}

		@Override
		public void onError(ErrorCode code, String errIdentifierCode,
				boolean isExitApp) {
			try{
				if(code == ErrorCode.ERROR_MEMORY_FULL){
					transferState(MfmStateId.COMMANDID_TRANS_DBACCESS_ERROR);
				} else if(code == ErrorCode.ERROR_FILE_FAILURE){
					transferState(MfmStateId.COMMANDID_TRANS_DATABROKEN);
				}
				//アップチェック時のネットワークエラーについては、エラーダイアログを表示する。
				else if(code == ErrorCode.ERROR_NETWROK_ACCESS){
					// For a network error, isExitApp true goes to the version-up network error
					// state, while false continues to the tutorial as if no upgrade were needed.
					if(isExitApp){
						transferState(MfmStateId.COMMANDID_TRANS_VERSIONUP_NETWORK_ERROR);
					} else{
						transferState(MfmStateId.COMMANDID_SHOW_TUTORIAL);
					}
				} else{
						// Passes the identifier supplied by the callback instead of logging a new
						// one, unlike the catch blocks.
						transferFatalError(errIdentifierCode);
				}
			}catch(Exception e){
				String errorId = AppData.getInstance().logMgr.out(LogMgr.CatExp.ERR,VersionUpCheckView.this, e);
				transferFatalError(errorId);
			}
		}
	}  // inner class
}
