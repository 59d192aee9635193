/*
 * Shows a one-button error dialog for a setup that has been initialised but whose state does not
 * match. The button records an analysis stamp and requests a transition to state 1000, as the
 * memory-full dialog also does.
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
 * 初期化済みだが状態に異常があるViewです。
 */
public class ServiceListSettingInconsistentView extends BaseMsg1Btn1DialogView implements FunctionCodeInterface {

	public ServiceListSettingInconsistentView(Activity activity) {
		super(activity);

		//解析：アクセス回数
		AnalysisManager.stamp( MfmStamp.Event.SCREEN_WID_1_11);

	}

	@Override
	public void onDialogButtonClick() {

		//解析：アクセス回数
		AnalysisManager.stamp( MfmStamp.Event.ACTION_WID_1_11_CLOSE );

		try{
			// A failed transition is logged as an error, but no fatal-error transition is made,
			// unlike in the creation views.
			transferState(1000);
		} catch (Exception e) {
			// エラーログ出力
			MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, this, e);
		}


	}

	@Override
	public void onSetViewParts() {
		setTitleMsg(R.string.dlg_title_008);
		setTitleIcon(R.drawable.dlg_icon_error);
		setBtn1Text(R.string.btn_msg_014);
		setMsg1Text(R.string.dlg_msg_019);
	}

	@Override
	public int getClassCode() {
		return 39;
	}

	@Override
	public int getFunctionCode() {
		return 16;
	}
}
