/*
 * Shows a one-button error dialog for a parameter error, and its button closes the activity. Each
 * display and each button press is stamped for analysis.
 */
package com.pelsaria.mfm.view;

import android.app.Activity;

import com.pelsaria.analysis.AnalysisManager;
import com.pelsaria.analysis.MfmStamp;
import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.mfm.main.R;

/**
 * パラメータエラーのViewです。
 */
public class ServiceListErrorParamView extends BaseMsg1Btn1DialogView implements FunctionCodeInterface {

	/**
	 * The constructor keeps the activity so the button handler can finish it later.
	 */
	private Activity _activity = null;

	/**
	 * コンストラクタです。
	 * @param activity 現在走っているActivity
	 */
	public ServiceListErrorParamView(Activity activity) {
		super(activity);

		//解析：アクセス回数
		AnalysisManager.stamp(MfmStamp.Event.SCREEN_WID_1_7);

		_activity = activity;
	}

	@Override
	public void onDialogButtonClick() {
		//解析：アクセス回数
		AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_1_7_CLOSE);

		// 本画面は表示してアプリ終了のみ
		try {
			// Any exception from finish() is swallowed, so a button press never starts an error
			// transition.
			_activity.finish();
		} catch (Exception e) {
			// 無視
		}
	}

	@Override
	public void onSetViewParts() {
		// The title, icon, button label and message are all fixed resources, so the dialog text
		// never depends on input.
		setTitleMsg(R.string.dlg_title_005);

		setTitleIcon(R.drawable.dlg_icon_error);

		setBtn1Text(R.string.btn_msg_010);

		setMsg1Text(R.string.dlg_msg_007);

	}

	@Override
	public int getClassCode() {
    	return 29;
	}

	@Override
	public int getFunctionCode() {
		return 16;
	}
}
