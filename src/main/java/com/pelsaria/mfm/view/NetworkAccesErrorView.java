/*
 * Shows a network access error dialog whose icon, title, message and button text are set in
 * onSetViewParts; the button records a close event and moves to state 1001.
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
 * ネットワークアクセスエラー画面
 *
 */
public class NetworkAccesErrorView extends BaseMsg1Btn1DialogView
    implements FunctionCodeInterface {

    /**
     * コンストラクタ
     * 
     * @param activity Activity
     */
    public NetworkAccesErrorView(Activity activity) {
        super(activity);

        AnalysisManager.stamp(MfmStamp.Event.SCREEN_WID_1_16);
    }
    
    @Override
    public void onDialogButtonClick() {
        // The close event is stamped before the transfer, so it is recorded even if the transfer
        // fails.
        AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_1_16_CLOSE);

        try {
            // A failing transfer is only logged; unlike the Msg dialogs' handlers, no fatal error
            // transfer follows.
            this.transferState(1001);
        } catch (Exception e) {
            MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, this, e);
        }
    }

    @Override
    public void onSetViewParts() {
        this.setTitleMsg(R.string.dlg_title_040);
        this.setTitleIcon(R.drawable.dlg_icon_error);
        this.setBtn1Text(R.string.btn_msg_057);
        this.setMsg1Text(R.string.dlg_msg_065);
    }

    
    @Override
    public int getClassCode() {
        return 101;
    }

    @Override
    public int getFunctionCode() {
        return 16;
    }
}
