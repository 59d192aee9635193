/*
 * Extends the one-button dialog with a second button. It inflates dlg_m1b2 and lets the parent
 * fill icon, title, message and button 1, then labels button 2 and wires it to
 * onDialogButton2Click. The default button becomes button 2, and a missing or failing button 2
 * Action ends in transferFatalError just as for button 1.
 */
package com.pelsaria.mfm.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.cmnview.AppData;
import com.pelsaria.mfm.main.R;

/**
 * メッセージとボタンが２つのダイアログ
 */
public class Msg1Btn2DialogView extends Msg1Btn1DialogView {
    /**
     * ボタン２の処理
     */
    protected MfmDialogView.Action button2ClickAction = null;

    /**
     * コンストラクタ
     */
    public Msg1Btn2DialogView(Activity activity, String name) {
        super(activity, name);
    }

    /**
     * ボタン２が押された時の処理をセットする
     * @param action ボタン２が押された時の処理
     * @return このインスタンス
     */
    public Msg1Btn2DialogView setButton2ClickAction(Action action) {
        this.button2ClickAction = action;
        return this;
    }

    /**
     * ダイアログViewを作成する
     * UIスレッド以外からの呼び出し禁止
     * @return ダイアログView
     */
    @Override
    public Dialog onCreateDialogView(Activity activity) {
        // レイアウトを生成する
        View layout = this.inflater.inflate(R.layout.dlg_m1b2, null);
        // Dispatches to the override below, so both buttons are set up.
        setupLayout(layout);

        //生成したレイアウトをダイアログにセットする
        final CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(activity);
        final CustomAlertDialog dialog = builder.create();
        dialog.setCustomTitle(layout);
        return dialog;
    }

    /**
     * ダイアログレイアウトを構築する
     */
    @Override
    protected void setupLayout(View layout) {
        // The parent runs first, so dlg_m1b2 must contain every view id it looks up.
        super.setupLayout(layout);

        final Button button2 =
            (Button) layout.findViewById(R.id.b_dlg_btn2);
        // button2Id is unboxed and must be non-null.
        button2.setText(this.dispInfo.button2Id);
        button2.setOnClickListener(new OnButton2ClickListener());
    }

    /**
     * デフォルトのボタンの処理
     */
    @Override
    public void defaultButton() {
        // Replaces the parent's choice, so the default action here is button 2, not button 1.
        this.onDialogButton2Click();
    }

    /**
     * ボタン２の動作を行う
     */
    public void onDialogButton2Click() {
        try {
            if (this.button2ClickAction == null) {
                throw new IllegalArgumentException("button2ClickAction is null.");
            }
            this.button2ClickAction.action();
        } catch (Exception e) {
            final String errorId = AppData.getInstance().logMgr.out(
                    LogMgr.CatExp.ERR, this, e);
            this.transferFatalError(errorId);
        }
    }

    /**
     * 保持している情報
     */
    @Override
    public String paramString() {
        // Gives name, button 1 Action, then button 2 Action, e.g. "x,FinishAction,null".
        return super.paramString() + ","
            + this.button2ClickAction;
    }

    /**
     * FunctionCodeを返す
     */
    @Override
    public int getFunctionCode() {
        return 0x10;
    }

    /**
     * ClassCodeを返す
     */
    @Override
    public int getClassCode() {
        // Class code 0x41 separates this dialog from the one-button parent's 0x40.
        return 0x41;
    }

    /**
     * ボタン２がクリックされた時の動作を行うクラス
     */
    protected class OnButton2ClickListener implements View.OnClickListener {
        /**
         * ボタン２のクリックを通知する
         */
        @Override
        public void onClick(View view) {
            onDialogButton2Click();
        }
    }
}
