/*
 * Shows a one-button error dialog for a failed preference save caused by low memory. Pressing the
 * button records an analysis stamp and requests a transition to state 1000.
 */
package com.pelsaria.mfm.view;

import android.app.Activity;

import com.pelsaria.analysis.AnalysisManager;
import com.pelsaria.analysis.MfmStamp;
import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.mfm.MfmAppData;
import com.pelsaria.mfm.main.R;

/**
 * メモリ不足でプリファレンスの保存に失敗した場合のエラーメッセージ。
 */
public class ServiceListMemFullView_failedSavePreference extends BaseMsg1Btn1DialogView implements FunctionCodeInterface{


	/**
	 * コンストラクター
	 *
	 * @param context 現在走っているActivity
	 */
	public ServiceListMemFullView_failedSavePreference(Activity context) {
		super(context);

		//解析：アクセス回数
		AnalysisManager.stamp( MfmStamp.Event.SCREEN_WID_1_13);

	}

	@Override
	public int getClassCode() {
		return 37;
	}

	@Override
	public int getFunctionCode() {
	    return 16;
	}

	@Override
	public void onDialogButtonClick() {

		//解析：アクセス回数
		AnalysisManager.stamp( MfmStamp.Event.ACTION_WID_1_13_CLOSE );


		try {
			// The state is given as the literal 1000, not as an MfmStateId constant. If the
			// transition throws, the error is only logged and no fatal-error transition follows.
			transferState(1000);
		} catch (Exception e) {
			//エラーログ出力
			MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, this, e);
		}

	}

	@Override
	public void onSetViewParts() {
		setTitleMsg(R.string.dlg_title_022);

		setTitleIcon(R.drawable.dlg_icon_error);

		setBtn1Text(R.string.btn_msg_027);

		setMsg1Text(R.string.dlg_msg_040);

	}

}
