/*
 * Shows a fixed one-button info dialog whose button moves to state 1001. Unlike the other support
 * views here, it records no analysis stamp and does not call transferFatalError.
 */
package com.pelsaria.mfm.view;

import android.app.Activity;

import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.mfm.MfmAppData;
import com.pelsaria.mfm.main.R;

public class SupportMenuEndInitializationView extends BaseMsg1Btn1DialogView implements FunctionCodeInterface {

	public SupportMenuEndInitializationView(Activity activity) {
		super(activity);
	}
	
	@Override
	public void onDialogButtonClick() {
		try {
			transferState(1001);
		} catch (Exception e) {
			// The error id returned by the logger is not used, so a failed transfer is only
			// logged.
			MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, this, e);
		}		
	}

	@Override
	public void onSetViewParts() {
        setTitleMsg(R.string.dlg_title_020);
        setTitleIcon(R.drawable.dlg_icon_info);
        setBtn1Text(R.string.btn_msg_023);
        setMsg1Text(R.string.dlg_msg_020);		
	}

	@Override
	public int getClassCode() {
		return 47;
	}

	@Override
	public int getFunctionCode() {
		return 16;
	}
}
