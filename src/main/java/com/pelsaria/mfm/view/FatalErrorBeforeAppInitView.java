/*
 * An error dialog for a system error before app initialization. It records a screen stamp with the
 * error ID, shows a fixed title, icon and messages with the ID in the second message, and finishes
 * the activity when its single button is pressed.
 */
package com.pelsaria.mfm.view;

import android.app.Activity;

import com.pelsaria.analysis.AnalysisManager;
import com.pelsaria.analysis.MfmStamp;
import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.mfm.main.R;

/**
 * 	FeliCa 共通エラー画面（初期化前システムエラー）画面<br>
 *  <br>
 */
public class FatalErrorBeforeAppInitView extends BaseMsg2Btn1DialogView implements FunctionCodeInterface {

	private String _errorId = null;
	
	private Activity _activity = null;

	/**
	 * @param activity {@link Activity}
	 * @param errorId エラーID
	 */
	public FatalErrorBeforeAppInitView(Activity activity, String errorId) {
		super(activity);

		AnalysisManager.stamp(MfmStamp.Event.SCREEN_WID_6_2, errorId);
		_errorId = errorId;
		_activity = activity;
		// A null ID becomes an empty string, so onSetViewParts always has a non-null value to put
		// into the second message.
		if(_errorId == null){
			_errorId = "";
		}
	}

	/* (非 Javadoc)
	 * @see com.pelsaria.mfm.view.BaseMsg2Btn1DialogView#onDialogButtonClick()
	 */
	@Override
	public void onDialogButtonClick() {
		AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_6_2_CLOSE );
		// Any exception from finish is ignored, so the button press never passes an error upward.
		try {
			_activity.finish();
		} catch (Exception e) {
		}
	}

	/* (非 Javadoc)
	 * @see com.pelsaria.mfm.view.BaseMsg2Btn1DialogView#onSetViewParts()
	 */
	@Override
	public void onSetViewParts() {
		setTitleMsg(R.string.dlg_title_025);
		setTitleIcon(R.drawable.dlg_icon_error);
		setBtn1Text(R.string.btn_msg_030);
		setMsg1Text(R.string.dlg_msg_043);
		setMsg2Text(R.string.dlg_msg_044, _errorId);
	}

	/* (非 Javadoc)
	 * @see com.pelsaria.cmnlib.FunctionCodeInterface#getClassCode()
	 */
	public int getClassCode() {
		return 13;
	}

	/* (非 Javadoc)
	 * @see com.pelsaria.cmnlib.FunctionCodeInterface#getFunctionCode()
	 */
	public int getFunctionCode() {
		return 16;
	}
}
