package com.pelsaria.mfm.view;

import android.app.Activity;

import com.pelsaria.analysis.AnalysisManager;
import com.pelsaria.analysis.MfmStamp;
import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.mfm.MfmAppData;
import com.pelsaria.mfm.MfmStateId;
import com.pelsaria.mfm.main.R;
import com.pelsaria.mfmctrl.ControlFunctionLibrary;
import com.pelsaria.mfmctrl.ControlFunctionLibraryException;

public class SupportMenuAppVersionInfoView extends BaseMsg2Btn1DialogView implements FunctionCodeInterface {

	public SupportMenuAppVersionInfoView(Activity activity) {
		super(activity);
		
		AnalysisManager.stamp(MfmStamp.Event.SCREEN_WID_5_2);
	}
	
	@Override
	public void onDialogButtonClick() {
		AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_5_2_CLOSE);
		try {
			transferState(MfmStateId.COMMANDID_TRANS_SUPPORT_MAIN);
		} catch (Exception e) {
			String errorId = MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, this, e);
			transferFatalError(errorId);
		}		
	}

	@Override
	public void onSetViewParts() {
        setTitleMsg(R.string.dlg_title_018);
        setTitleIcon(R.drawable.dlg_icon_info);
        setBtn1Text(R.string.btn_msg_022);
        
        try {
            ControlFunctionLibrary cfl = ControlFunctionLibrary.getInstance();
            // getAplicationVersion is called once for each message line, so if the first call
            // throws, neither message is set.
            setMsg1Text(R.string.dlg_msg_037, cfl.getAplicationVersion().versionName);
            setMsg2Text(R.string.dlg_msg_038, cfl.getAplicationVersion().copyright);
        } catch (ControlFunctionLibraryException e1) {
            String errorId = MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, this, e1);
            transferFatalError(errorId);
        }
	}

	@Override
	public int getClassCode() {
		// Fixed identifier pair for FunctionCodeInterface; the function code 16 is the same in all
		// three support views here.
		return 46;
	}

	@Override
	public int getFunctionCode() {
		return 16;
	}
}
