/*
 * Base for the app's dialogs: holds the activity, its LayoutInflater, a name used in toString, and
 * a DisplayInfo that subclasses read when building their layouts. Button handlers are Action
 * objects. The two inner implementations either dismiss the dialog and finish the activity, or
 * pass a stored command id to transferState. Set the DisplayInfo through setDisplayInfo before the
 * dialog view is created.
 */
package com.pelsaria.mfm.view;

import android.app.Activity;
import android.view.LayoutInflater;

import com.pelsaria.cmnview.BaseDialogView;

/**
 * MfmのダイアログViewの基底クラス
 */
public abstract class MfmDialogView extends BaseDialogView {
    /**
     * Actionのインターフェース
     */
    public interface Action {
        /**
         * アクションがクリックされた時の処理
         * @throws Exception
         */
        public void action() throws Exception;
    }

    /**
     * ダイアログを閉じて画面をfinishするAction
     */
    public class FinishAction implements Action {
        @Override
        public void action() throws Exception {
            // Dismissing first closes the dialog before its activity is finished.
            MfmDialogView.this.dismiss();
            activity.finish();
        }

        @Override
        public String toString() {
            return getClass().getSimpleName();
        }
    }

    /**
     * Actionで指定された状態になる場合に使われるAction
     */
    public class TransferStateAction implements Action {
        /**
         * Command id given to transferState each time action() runs; fixed at construction.
         */
        int commandId;

        public TransferStateAction(int id) {
            this.commandId = id;
        }

        @Override
        public void action() throws Exception {
            // The qualified this reaches the enclosing dialog, so instances are created through a
            // dialog, as dialog.new TransferStateAction(id).
            MfmDialogView.this.transferState(commandId);
        }

        @Override
        public String toString() {
            // For id 5 this gives "TransferStateAction[5]", which shows up in the dialogs'
            // paramString.
            return getClass().getSimpleName() + "[" + commandId + "]";
        }
    }

    /**
     * ダイアログViewで表示する情報を保持するクラス
     */
    public static class DisplayInfo {
        /**
         * ダイアログ左上のアイコンのリソースID
         */
        public Integer titleIconId;

        /**
         * ダイアログ上部に表示するメッセージのリソースID
         */
        public Integer titleMsgId;

        /**
         * メッセージ１に表示する文字列のリソースID
         */
        public Integer message1Id;

        /**
         * メッセージ１に表示する文字列（リソースIDがない場合）
         */
        public String message1Str;

        /**
         * メッセージ２に表示する文字列のリソースID
         */
        public Integer message2Id;

        /**
         * メッセージ２に表示する文字列（リソースIDがない場合）
         */
        public String message2Str;

        /**
         * ボタン１の文字列のリソースID
         */
        public Integer button1Id;

        /**
         * ボタン２の文字列のリソースID
         */
        public Integer button2Id;
    }

    /**
     * ダイアログ全体のレイアウト制御をinflaterをするためのオブジェクト
     */
    protected LayoutInflater inflater;

    /**
     * ダイアログで表示する情報を持つオブジェクト
     */
    protected DisplayInfo dispInfo;

    protected Activity activity;

    /**
     * Label supplied by the caller; it is the first part of paramString.
     */
    protected String name;

    /**
     * コンストラクタ
     * @param activity
     * @param name
     */
    public MfmDialogView(final Activity activity, String name) {
        super(activity);

        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.name = name;
    }

    /**
     * ダイアログで表示する情報をセットする
     * @param info ダイアログで表示する情報
     * @return このインスタンス
     */
    public MfmDialogView setDisplayInfo(DisplayInfo info) {
        // Returns this so setters can be chained; subclass layouts dereference dispInfo, so it
        // must be set before the dialog view is built.
        this.dispInfo = info;

        return this;
    }

    /**
     * ダイアログで表示する情報を取得する
     * @return ダイアログで表示する情報
     */
    public DisplayInfo getDisplayInfo() {
        return dispInfo;
    }

    /**
     * インスタンスのString表記を返す
     */
    @Override
    public String toString() {
        // For a Msg1Btn1DialogView named "x" with a FinishAction this gives
        // "Msg1Btn1DialogView[x,FinishAction]".
        return getClass().getSimpleName() + "[" + paramString() + "]";
    }

    /**
     * toStringで使う共通のString表記を返す
     */
    public String paramString() {
        return this.name;
    }
}
