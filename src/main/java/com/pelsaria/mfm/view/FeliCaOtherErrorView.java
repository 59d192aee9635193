/*
 * Shows a one-button error dialog for a FeliCa failure that carries two identifiers: the caller's
 * error ID and a code built from a FelicaErrorInfo. The constructor records the screen event,
 * keeps the ID and builds the code once. onSetViewParts later reads both fields to fill the second
 * message. The button records a close event and calls transferState(1001).
 */
package com.pelsaria.mfm.view;

import android.app.Activity;

import com.pelsaria.analysis.AnalysisManager;
import com.pelsaria.analysis.MfmStamp;
import com.pelsaria.cmnctrl.data.FelicaErrorInfo;
import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.mfm.MfmAppData;
import com.pelsaria.mfm.main.R;

public class FeliCaOtherErrorView extends BaseMsg2Btn1DialogView implements FunctionCodeInterface {
    
    // エラーIDを格納する変数
    private String _errorId = "";

    /**
     * Holds the code built by makeMfcErrorId. It stays empty when no FelicaErrorInfo is given, so
     * the second placeholder of the message is then filled with nothing.
     */
    private String _mfcErrorId = "";
    
    // Activityオブジェクト
    private Activity _activity = null;
    
    /**
     * コンストラクタです。
     * @param activity Activityのオブジェクト
     * @param errorId  エラーID
     * @param felicaErrInfo  FeliCaのエラー情報
     */
    public FeliCaOtherErrorView(Activity activity, String errorId, FelicaErrorInfo felicaErrInfo) {
        super(activity);
        
        // The raw arguments are recorded before any checks, so a null or empty error ID reaches
        // the stamp call unchanged.
        AnalysisManager.stamp(MfmStamp.Event.SCREEN_WID_6_5, errorId, felicaErrInfo);

        _activity = activity;
        
        // エラーIDに値が渡っていた場合、エラーIDを使用
        if (errorId != null && !"".equals(errorId)) {
            // The empty default for a null ID matters because onSetViewParts passes this field to
            // replaceFirst, which throws NullPointerException on a null replacement.
            _errorId = errorId;
        }
        
        if ( felicaErrInfo != null ) {
            _mfcErrorId = makeMfcErrorId( felicaErrInfo );
        } 
    }
    
    /* (非 Javadoc)
     * @see com.pelsaria.mfm.view.BaseDialogView#onDialogButtonClick()
     */
    @Override
    public void onDialogButtonClick() {
        
        AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_6_5_CLOSE);

        try {
            transferState(1001);
        } catch (Exception e) {
            MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR,
                    FeliCaOtherErrorView.this, e);
        }
    }

    /* (非 Javadoc)
     * @see com.pelsaria.mfm.view.BaseMsg2Btn1DialogView#onSetViewParts()
     */
    @Override
    public void onSetViewParts() {

        setTitleMsg(R.string.dlg_title_031); // タイトルを設定
        setTitleIcon(R.drawable.dlg_icon_error); // タイトルアイコンを設定
        setBtn1Text(R.string.btn_msg_039);// ボタンテキストを設定

        setMsg1Text(R.string.dlg_msg_052); // 表示文言を設定
        
        // 取得したエラーIDをメッセージ中のプレースホルダに設定
        String dlgbase_text = _activity.getString(R.string.dlg_msg_053);
        // The first %s gets the error ID and the second gets the code, in that order; %s has no
        // regex metacharacters, so the pattern matches literally. If the resource holds only one
        // placeholder, the code is not shown.
        String tmpStrDlg = dlgbase_text.replaceFirst("%s", this._errorId);
        String newStrDlg = tmpStrDlg.replaceFirst("%s", this._mfcErrorId);

        // メッセージの[%s]部分の文字列をエラーを表す文字列に置換して表示
        setMsg2Text( newStrDlg);
    }

    /* (非 Javadoc)
     * @see com.pelsaria.cmnlib.FunctionCodeInterface#getClassCode()
     */
    @Override
    public int getClassCode() {
        return 57;
    }

    /* (非 Javadoc)
     * @see com.pelsaria.cmnlib.FunctionCodeInterface#getFunctionCode()
     */
    @Override
    public int getFunctionCode() {
        return 0x10;
    }
    
    /**
     * FelicaErrorInfoから「エラー発生箇所識別用コード」を生成する。
     * 生成ルール：
     *    <genTypeValue>.<errorID 10進数の２桁表記>.<errorType 10進数の３桁表記>
     * @param data FelicaErrorInfoオブジェクト
     * @return  エラー発生箇所識別コード
     */
    private String makeMfcErrorId( FelicaErrorInfo data ) {

        StringBuffer strBuff = new StringBuffer();
        strBuff.append( data.genTypeValue );
        strBuff.append( "." );
        strBuff.append( String.format( "%02d", data.errorID));
        strBuff.append( "." );
        // Example: genTypeValue 3, errorID 7 and errorType 42 give "3.07.042". The widths are
        // minimums, so an errorID of 123 prints as "123".
        strBuff.append( String.format( "%03d", data.errorType));

        return strBuff.toString();
    }

}
