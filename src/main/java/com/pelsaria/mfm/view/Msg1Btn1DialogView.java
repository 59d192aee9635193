/*
 * Shows a dialog with a title icon, title text, one message and one button, all taken from the
 * inherited DisplayInfo. onCreateDialogView inflates dlg_m1b1, fills it in setupLayout and
 * installs it as the custom title of a CustomAlertDialog. The button's listener and defaultButton
 * both route to onDialogButton1Click, which runs the configured Action. Subclasses reuse
 * setupLayout and add their own parts.
 */
package com.pelsaria.mfm.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.cmnview.AppData;
import com.pelsaria.mfm.main.R;

/**
 * 説明＋ボタン１つを表示するダイアログ
 */
public class Msg1Btn1DialogView extends MfmDialogView {
    /**
     * ボタン１の処理
     */
    protected MfmDialogView.Action button1ClickAction = null;

    /**
     * コンストラクタ
     */
    public Msg1Btn1DialogView(Activity activity, String name) {
        super(activity, name);
    }
    
    /**
     * ボタン１がクリックされた時の処理をセットする
     * @param action ボタン１がクリックされた時の処理
     * @return このインスタンス
     */
    public Msg1Btn1DialogView setButton1ClickAction(Action action) {
        this.button1ClickAction = action;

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
        View layout = this.inflater.inflate(R.layout.dlg_m1b1, null);
        setupLayout(layout);

        //生成したレイアウトをダイアログにセットする
        final CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(activity);
        final CustomAlertDialog dialog = builder.create();
        // The whole inflated layout, button included, is set as the dialog's custom title rather
        // than its content.
        dialog.setCustomTitle(layout);
        return dialog;
    }

    /**
     * ダイアログレイアウトを構築する
     */
    protected void setupLayout(View layout) {
        final ImageView titleIcon =
            (ImageView) layout.findViewById(R.id.iv_dlg_icon);
        // titleIconId, titleMsgId and button1Id are unboxed from Integer here, so each must be
        // non-null or a NullPointerException is thrown.
        titleIcon.setImageResource(this.dispInfo.titleIconId);

        final TextView titleMsg =
            (TextView) layout.findViewById(R.id.tv_dlg_title);
        titleMsg.setText(this.dispInfo.titleMsgId);

        final TextView message1 =
            (TextView) layout.findViewById(R.id.tv_dlg_msg1);
        // A resource id takes precedence; message1Str is used only when message1Id is null.
        if (this.dispInfo.message1Id != null) {
            message1.setText(this.dispInfo.message1Id);
        } else {
            message1.setText(this.dispInfo.message1Str);
        }

        final Button button1 =
            (Button) layout.findViewById(R.id.b_dlg_btn1);
        button1.setText(this.dispInfo.button1Id);
        // Each build attaches a new listener that calls back into this instance.
        button1.setOnClickListener(new OnButton1ClickListener());
    }

    /**
     * デフォルトのボタンの処理
     */
    @Override
    public void defaultButton() {
        this.onDialogButton1Click();
    }

    /**
     * ボタン１がクリックされた時の処理
     */
    public void onDialogButton1Click() {
        try {
            // A missing Action is turned into an exception so it takes the same path as a failing
            // Action: it is logged, then transferFatalError runs with the returned id.
            if (this.button1ClickAction == null) {
                throw new IllegalArgumentException("clickAction is null.");
            }
            this.button1ClickAction.action();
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
        // Appends the button 1 Action's toString, or "null" when none is set, e.g.
        // "x,FinishAction".
        return super.paramString() + ","
            + this.button1ClickAction;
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
        // Function code 0x10 with class code 0x40; the subclasses keep 0x10 and use 0x41 and 0x42.
        return 0x40;
    }

    /**
     * ボタン１がクリックされた時の動作を行うクラス
     */
    protected class OnButton1ClickListener implements View.OnClickListener {
        /**
         * ボタン１のクリックを通知する
         */
        @Override
        public void onClick(View view) {
            onDialogButton1Click();
        }
    }
}
