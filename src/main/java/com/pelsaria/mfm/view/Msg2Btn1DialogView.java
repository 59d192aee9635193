/*
 * Adds a second message line to the one-button dialog: dlg_m2b1 is inflated, the parent fills
 * icon, title, message 1 and button, then message 2 is set.
 */
package com.pelsaria.mfm.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.pelsaria.mfm.main.R;

/**
 * タイトル、メッセージ２つ、ボタン１つのダイアログ
 */
public class Msg2Btn1DialogView extends Msg1Btn1DialogView {
    /**
     * コンストラクタ
     */
    public Msg2Btn1DialogView(Activity activity, String name) {
        super(activity, name);
    }

    /**
     * ダイアログViewを作成する
     * UIスレッド以外からの呼び出し禁止
     * @return ダイアログView
     */
    @Override
    public Dialog onCreateDialogView(Activity activity) {
        // レイアウトを生成する
        View layout = this.inflater.inflate(R.layout.dlg_m2b1, null);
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
        super.setupLayout(layout);

        final TextView message2 = 
            (TextView) layout.findViewById(R.id.tv_dlg_msg2);
        // As for message 1, the resource id wins and message2Str is used only when message2Id is
        // null.
        if (this.dispInfo.message2Id != null) {
            message2.setText(this.dispInfo.message2Id);
        } else {
            message2.setText(this.dispInfo.message2Str);
        }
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
        // Class code 0x42 alongside function code 0x10; button handling is inherited, so the one
        // button runs button1ClickAction.
        return 0x42;
    }
}
