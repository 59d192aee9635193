/*
 * Shows a two-button confirmation dialog for resetting the app. The first button clears the
 * application data through the control library, sets the stored IDm and IC code to null, clears
 * the service preferences, and then moves to the init-done state. The second button goes back to
 * the support main state. On either path, an exception is logged and the error id from the log is
 * passed to transferFatalError.
 */
package com.pelsaria.mfm.view;

import android.app.Activity;

import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.mfm.MfmAppData;
import com.pelsaria.mfm.MfmStateId;
import com.pelsaria.mfm.main.R;
import com.pelsaria.mfmctrl.ControlFunctionLibrary;
import com.pelsaria.mfmlib.DeviceSetting;

public class SupportMenuStartInitializationView extends BaseMsg1Btn2DialogView
	implements FunctionCodeInterface {
	/**
	 * Kept from the constructor because ServicePreference.clear needs the activity when the button
	 * is clicked later.
	 */
	private Activity _activity = null;
	public SupportMenuStartInitializationView(Activity activity) {
		super(activity);
		_activity = activity;
	}

	@Override
	public void on1stDialogButtonClick() {
		try {
			ControlFunctionLibrary cfl = ControlFunctionLibrary.getInstance();
			cfl.clearApplicationData();
			DeviceSetting.setIdm(null);
			DeviceSetting.setIcCode(null);
			ServicePreference.getInstance().clear(_activity);
			// The state changes only after every clearing step returns normally. If a step throws,
			// control jumps to the catch, and the steps already done are not undone.
			transferState(MfmStateId.COMMANDID_TRANS_SUPPORT_INITDONE);
		} catch (Exception e) {
			String errorId = MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR,this, e);
			transferFatalError(errorId);
		}
	}

	@Override
	public void on2ndDialogButtonClick() {
		try {
			transferState(MfmStateId.COMMANDID_TRANS_SUPPORT_MAIN);
		} catch (Exception e) {
			String errorId = MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR,this, e);
			transferFatalError(errorId);
		}
	}

	@Override
	public void onSetViewParts() {
		setTitleMsg(R.string.dlg_title_019);
		setTitleIcon(R.drawable.dlg_icon_info);
		setBtn1Text(R.string.btn_msg_005);
		setBtn2Text(R.string.btn_msg_006);
		setMsg1Text(R.string.dlg_msg_015);
	}

	@Override
	public int getFunctionCode() {
		return 16;
	}

	@Override
	public int getClassCode() {
		return 49;
	}
}
