/*
 * An error dialog shown after a safe stop. It records a screen stamp with the error ID and shows
 * fixed texts with the ID in the second message. On its single button it sets
 * RESULT_CODE_APP_FINISH as the activity result and finishes the activity.
 */
package com.pelsaria.mfm.view;

import android.app.Activity;

import com.pelsaria.analysis.AnalysisManager;
import com.pelsaria.analysis.MfmStamp;
import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.mfm.BaseActivity;
import com.pelsaria.mfm.MfmAppData;
import com.pelsaria.mfm.main.R;

/**
 * 	FeliCa 共通エラー画面（安全停止エラー）画面<br>
 * <br>
 * 安全停止後に終了ボタンを押下するとexitする<br>
 * <br>
 */
public class FatalErrorMainView extends BaseMsg2Btn1DialogView implements FunctionCodeInterface {

	private String _errorId = null;

	private Activity _activity;
	
	/**
	 * @param activity {@link Activity}
	 * @param errorId エラーID
	 */
	public FatalErrorMainView(Activity activity, String errorId) {
		super(activity);
		
		AnalysisManager.stamp(MfmStamp.Event.SCREEN_WID_6_1 ,errorId);
		_activity = activity;
		_errorId = errorId;
		// Null is replaced by an empty string before onSetViewParts passes the ID to setMsg2Text.
		if(_errorId == null){
			_errorId = "";
		}
	}

	/* (非 Javadoc)
	 * @see com.pelsaria.mfm.view.BaseMsg2Btn1DialogView#onDialogButtonClick()
	 */
	@Override
	public void onDialogButtonClick() {
		AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_6_1_CLOSE );
		try {
			// The result code is set before finish so that it is delivered with the activity's
			// result. An exception from either call is logged as an error instead of being thrown.
			_activity.setResult(BaseActivity.RESULT_CODE_APP_FINISH);
			_activity.finish();
		} catch (Exception e) {
			MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, this, e); 
		}
	}


	/* (非 Javadoc)
	 * @see com.pelsaria.mfm.view.BaseMsg2Btn1DialogView#onSetViewParts()
	 */
	@Override
	public void onSetViewParts(){
		setTitleMsg(R.string.dlg_title_021);
		setTitleIcon(R.drawable.dlg_icon_error);
		setBtn1Text(R.string.btn_msg_024);
		setMsg1Text(R.string.dlg_msg_016);
		setMsg2Text(R.string.dlg_msg_039, _errorId);
	}

	/* (非 Javadoc)
	 * @see com.pelsaria.cmnlib.FunctionCodeInterface#getClassCode()
	 */
	public int getClassCode() {
		return 14;
	}

	/* (非 Javadoc)
	 * @see com.pelsaria.cmnlib.FunctionCodeInterface#getFunctionCode()
	 */
	public int getFunctionCode() {
		return 16;
	}
}
