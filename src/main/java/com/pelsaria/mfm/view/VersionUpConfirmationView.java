/*
 * Confirmation dialog that asks whether to upgrade, built with the isForce flag from the version
 * check. Yes records an event and transfers to the market app state. No records an event and then
 * transfers to state 1001 when forced, or to the tutorial otherwise. Exceptions in either handler
 * are logged and sent to transferFatalError.
 */
package com.pelsaria.mfm.view;

import android.app.Activity;

import com.pelsaria.analysis.AnalysisManager;
import com.pelsaria.analysis.MfmStamp;
import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.mfm.MfmAppData;
import com.pelsaria.mfm.MfmStateId;
import com.pelsaria.mfm.main.R;

public class VersionUpConfirmationView extends BaseMsg1Btn2DialogView
	implements FunctionCodeInterface {

	/**
	 * Set once in the constructor and read only by the No handler to choose its target state.
	 */
	private boolean _isForce;

	@Override
	public void on1stDialogButtonClick() {
		AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_1_3_YES);
		try {
			transferState(MfmStateId.COMMANDID_START_MARKET_APP);
		} catch (Exception e) {
			String errorId = MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR,this, e);
			transferFatalError(errorId);
		}
	}

	public VersionUpConfirmationView(Activity activity, boolean isForce) {
		super(activity);
		// The screen event is stamped together with isForce, so it records which kind of upgrade
		// prompt was shown.
		AnalysisManager.stamp(MfmStamp.Event.SCREEN_WID_1_3,isForce);

        _isForce = isForce;
	}

	@Override
	public void on2ndDialogButtonClick() {
		AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_1_3_NO);
		try {
			// When the upgrade is forced, declining never leads to the tutorial. The raw state id
			// 1001 is passed instead.
			if (_isForce) {
                transferState(1001);
            }else {
            	transferState(MfmStateId.COMMANDID_SHOW_TUTORIAL);
            }
		} catch (Exception e) {
			String errorId = MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR,this, e);
			transferFatalError(errorId);
		}
	}

	@Override
	public void onSetViewParts() {
		setTitleMsg(R.string.dlg_title_028);
		setTitleIcon(R.drawable.dlg_icon_info);
		setBtn1Text(R.string.btn_msg_035);
		setBtn2Text(R.string.btn_msg_036);
		setMsg1Text(R.string.dlg_msg_047);
	}

	@Override
	public int getFunctionCode() {
		return 16;
	}

	@Override
	public int getClassCode() {
		return 54;
	}

}
