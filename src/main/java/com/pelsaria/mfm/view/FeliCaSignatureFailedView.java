/*
 * Shows a one-button error dialog for a FeliCa signature failure, with the caller's error ID in
 * the second message. The constructor records the screen event and keeps the ID, which defaults to
 * empty when it is null or empty. onSetViewParts fills the title, icon, button and both messages
 * from resources. A button click records the close event and calls transferState(1001).
 */
package com.pelsaria.mfm.view;

import android.app.Activity;

import com.pelsaria.analysis.AnalysisManager;
import com.pelsaria.analysis.MfmStamp;
import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.mfm.MfmAppData;
import com.pelsaria.mfm.main.R;

public class FeliCaSignatureFailedView extends BaseMsg2Btn1DialogView implements FunctionCodeInterface {
    
    // エラーIDを格納する変数
    private String _errorId = "";
    
    /**
     * コンストラクタです。
     * @param activity Activityのオブジェクト
     * @param errorId  エラーID
     */
    public FeliCaSignatureFailedView(Activity activity, String errorId) {
        super(activity);

        // The raw argument is recorded before the check below, so a null ID reaches the stamp call
        // unchanged.
        AnalysisManager.stamp(MfmStamp.Event.SCREEN_WID_6_3, errorId);

        // エラーIDに値が渡っていた場合、エラーIDを使用
        if (errorId != null && !"".equals(errorId)) {
            _errorId = errorId;
        }
    }
    
    /* (非 Javadoc)
     * @see com.pelsaria.mfm.view.BaseDialogView#onDialogButtonClick()
     */
    @Override
    public void onDialogButtonClick() {

        AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_6_3_CLOSE);

        try {
            // An exception from the state transfer is logged with this view as its source and is
            // not propagated out of the click handler.
            transferState(1001);
        } catch (Exception e) {
            MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR,
                    FeliCaSignatureFailedView.this, e);
        }
    }
    
    /* (非 Javadoc)
     * @see com.pelsaria.mfm.view.BaseMsg2Btn1DialogView#onSetViewParts()
     */
    @Override
    public void onSetViewParts() {
        
        setTitleMsg(R.string.dlg_title_029); // タイトルを設定
        setTitleIcon(R.drawable.dlg_icon_error);    // タイトルアイコンを設定
        setBtn1Text(R.string.btn_msg_037);     // ボタンテキストを設定
        
        setMsg1Text(R.string.dlg_msg_048);// 表示文言を設定
        
        // 取得したエラーIDをメッセージ中のプレースホルダに設定
        // メッセージの[%s]部分の文字列をエラーを表す文字列に置換して表示
        setMsg2Text(R.string.dlg_msg_049, this._errorId);
    }

    /* (非 Javadoc)
     * @see com.pelsaria.cmnlib.FunctionCodeInterface#getClassCode()
     */
    @Override
    public int getClassCode() {
        // Class code 55 sets this dialog apart from the timeout (56) and other-error (57) dialogs,
        // while all three return function code 0x10.
        return 55;
    }

    /* (非 Javadoc)
     * @see com.pelsaria.cmnlib.FunctionCodeInterface#getFunctionCode()
     */
    @Override
    public int getFunctionCode() {
        return 0x10;
    }   

}
