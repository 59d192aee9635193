/*
 * Builds the single-button message dialogs used for error and notice screens, each a
 * Msg1Btn1DialogView filled from a DisplayInfo of title icon, title, message and button resource
 * ids. Each dialog built here has its SCREEN event stamped with AnalysisManager exactly once,
 * before the dialog is returned. Where a button action is set, it is a TransferStateAction
 * subclass that stamps the matching ACTION ..._CLOSE event and then calls super.action(). Many
 * screens come in pairs: the one-argument form builds the dialog with no action, and the overload
 * taking nextState calls it and attaches the action. Others fix the target themselves, as state id
 * 1001 or MfmStateId.COMMANDID_CLOSE_DIALOG, and the two notice screens exist only with nextState.
 */
package com.pelsaria.mfm.view;

import android.app.Activity;

import com.pelsaria.analysis.AnalysisManager;
import com.pelsaria.analysis.MfmStamp;
import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.mfm.MfmStateId;
import com.pelsaria.mfm.main.R;
import com.pelsaria.mfmctrl.gpas.GpasAccessException;

// MfmView(ダイアログ)を作成するクラス。
public class ViewFactory implements FunctionCodeInterface{
    static final String REGULAR_EXPRESSION = "%s";
    /**
     * FeliCaロック画面
     * 
     * @param context 該当viewを生成するアプリケーションコンテキスト
     * @return 該当viewのインスタンス
     */
    public static Msg1Btn1DialogView createFeliCaLockedView(Activity context) {
        // The screen event is stamped while the dialog is built, before it is returned, so it is
        // recorded once per call whether or not the caller goes on to show the dialog.
        AnalysisManager.stamp(MfmStamp.Event.SCREEN_WID_9_4);
        // Each factory in this class passes a different fixed name as the second constructor
        // argument.
        Msg1Btn1DialogView dialog = new Msg1Btn1DialogView(context, "FeliCaLocked");
        // DisplayInfo here holds only resource ids: an icon drawable, a title string, one message
        // string and the single button label, all filled before setDisplayInfo is called.
        MfmDialogView.DisplayInfo displayInfo = new MfmDialogView.DisplayInfo();
        displayInfo.titleIconId = R.drawable.dlg_icon_alert;
        displayInfo.titleMsgId = R.string.dlg_title_015;
        displayInfo.message1Id = R.string.dlg_msg_013;
        displayInfo.button1Id = R.string.btn_msg_019;
        dialog.setDisplayInfo(displayInfo);
        // No button action is attached by this form; a caller that needs the button to move to a
        // state uses the nextState overload, which builds on this method.
        return dialog;
    }

    /**
     * FeliCaロック画面
     * 
     * @param context 該当viewを生成するアプリケーションコンテキスト
     * @param nextState 次のState
     * @return 該当viewのインスタンス
     */
    public static Msg1Btn1DialogView createFeliCaLockedView(Activity context, final int nextState) {
        // Delegates to the one-argument form, so the layout and the SCREEN_WID_9_4 stamp are not
        // repeated here; only the button action is added.
        Msg1Btn1DialogView dialog = createFeliCaLockedView(context);
        // dialog.new binds the inner TransferStateAction to this dialog instance. The anonymous
        // subclass stamps ACTION_WID_9_4_CLOSE before calling super.action(), so the close is
        // recorded even if the transfer that follows throws.
        dialog.setButton1ClickAction(dialog.new TransferStateAction(nextState) {
            public void action() throws Exception {
                AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_9_4_CLOSE);
                super.action();
            }
        });
        return dialog;
    }

    /**
     * データ不正画面
     * 
     * @param context 該当viewを生成するアプリケーションコンテキスト
     * @return 該当viewのインスタンス
     */
    public static Msg1Btn1DialogView createDataBrokenView(Activity context) {
        // Same layout pattern as the FeliCa locked screen with its own title, message and button
        // ids; the one-argument form again leaves the button without an action.
        AnalysisManager.stamp(MfmStamp.Event.SCREEN_WID_9_2);
        Msg1Btn1DialogView dialog = new Msg1Btn1DialogView(context, "DataBroken");
        MfmDialogView.DisplayInfo displayInfo = new MfmDialogView.DisplayInfo();
        displayInfo.titleIconId = R.drawable.dlg_icon_alert;
        displayInfo.titleMsgId = R.string.dlg_title_007;
        displayInfo.message1Id = R.string.dlg_msg_018;
        displayInfo.button1Id = R.string.btn_msg_013;
        dialog.setDisplayInfo(displayInfo);
        return dialog;
    }

    /**
     * データ不正画面
     * 
     * @param context 該当viewを生成するアプリケーションコンテキスト
     * @param nextState 次のState
     * @return 該当viewのインスタンス
     */
    public static Msg1Btn1DialogView createDataBrokenView(Activity context, final int nextState) {
        Msg1Btn1DialogView dialog = createDataBrokenView(context);
        // As in the other paired overloads, the close stamp precedes super.action(), and nextState
        // goes to the TransferStateAction constructor unchanged.
        dialog.setButton1ClickAction(dialog.new TransferStateAction(nextState) {
            public void action() throws Exception {
                AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_9_2_CLOSE);
                super.action();
            }
        });
        return dialog;
    }

    /**
     * DB内部エラー画面
     * 
     * @param context 該当viewを生成するアプリケーションコンテキスト
     * @return 該当viewのインスタンス
     */
    public static Msg1Btn1DialogView createDBAccessErrorDialog(Activity context) {
        // This screen has no nextState overload: the button target is fixed to state id 1001
        // below, the same id that createFeliCaInUseErrorDialog uses.
        AnalysisManager.stamp(MfmStamp.Event.SCREEN_WID_9_3);
        Msg1Btn1DialogView dialog = new Msg1Btn1DialogView(context, "DBAccessError");
        MfmDialogView.DisplayInfo displayInfo = new MfmDialogView.DisplayInfo();
        // Uses the error icon, as do the FeliCa in-use error and incorrect caller screens; most
        // other screens here use the alert icon.
        displayInfo.titleIconId = R.drawable.dlg_icon_error;
        displayInfo.titleMsgId = R.string.dlg_title_006;
        displayInfo.message1Id = R.string.dlg_msg_017;
        displayInfo.button1Id = R.string.btn_msg_012;
        dialog.setDisplayInfo(displayInfo);
        dialog.setButton1ClickAction(dialog.new TransferStateAction(1001) {
            public void action() throws Exception {
                AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_9_3_CLOSE);
                super.action();
            }
        });
        return dialog;
    }

    /**
     * FeliCa使用中画面
     * 
     * @param context 該当viewを生成するアプリケーションコンテキスト
     * @return 該当viewのインスタンス
     */
    public static Msg1Btn1DialogView createFeliCaInUseView(Activity context) {
        // Stamped as SCREEN_WID_9_1; the nextState overload below stamps the matching
        // ACTION_WID_9_1_CLOSE when the button is pressed.
        AnalysisManager.stamp(MfmStamp.Event.SCREEN_WID_9_1);
        Msg1Btn1DialogView dialog = new Msg1Btn1DialogView(context, "FeliCaInUse");
        MfmDialogView.DisplayInfo displayInfo = new MfmDialogView.DisplayInfo();
        displayInfo.titleIconId = R.drawable.dlg_icon_alert;
        displayInfo.titleMsgId = R.string.dlg_title_014;
        displayInfo.message1Id = R.string.dlg_msg_011;
        displayInfo.button1Id = R.string.btn_msg_018;
        dialog.setDisplayInfo(displayInfo);
        return dialog;
    }

    /**
     * FeliCa使用中画面
     * 
     * @param context 該当viewを生成するアプリケーションコンテキスト
     * @param nextState 次のState
     * @return 該当viewのインスタンス
     */
    public static Msg1Btn1DialogView createFeliCaInUseView(Activity context, final int nextState) {
        Msg1Btn1DialogView dialog = createFeliCaInUseView(context);
        dialog.setButton1ClickAction(dialog.new TransferStateAction(nextState) {
            public void action() throws Exception {
                AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_9_1_CLOSE);
                super.action();
            }
        });
        return dialog;
    }

    /**
     * FeliCa使用中(エラー)画面
     * 
     * @param context 該当viewを生成するアプリケーションコンテキスト
     * @return 該当viewのインスタンス
     */
    public static Msg1Btn1DialogView createFeliCaInUseErrorDialog(Activity context) {
        // Distinct from createFeliCaInUseView: a different stamp, the error icon, different title,
        // message and button ids, and a button fixed to state id 1001 rather than a caller-chosen
        // state.
        AnalysisManager.stamp(MfmStamp.Event.SCREEN_WID_9_6);
        Msg1Btn1DialogView feliCaInUseDialog = new Msg1Btn1DialogView(context, "FeliCaInUseError");
        MfmDialogView.DisplayInfo backDisplayInfo = new MfmDialogView.DisplayInfo();
        backDisplayInfo.titleIconId = R.drawable.dlg_icon_error;
        backDisplayInfo.titleMsgId = R.string.dlg_title_001;
        backDisplayInfo.message1Id = R.string.dlg_msg_001;
        backDisplayInfo.button1Id = R.string.btn_msg_001;
        feliCaInUseDialog.setDisplayInfo(backDisplayInfo);
        // The close stamp ACTION_WID_9_6_CLOSE is recorded before super.action() handles the fixed
        // state.
        feliCaInUseDialog.setButton1ClickAction(feliCaInUseDialog.new TransferStateAction(1001) {
            public void action() throws Exception {
                AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_9_6_CLOSE);
                super.action();
            }
        });
        return feliCaInUseDialog;
    }

    /**
     * Fixed class code 85 for FunctionCodeInterface; the function code 16 below is shared with
     * ViewHandler and ViewUtil, which return class codes 68 and 84.
     */
    @Override
    public int getClassCode() {
        return 85;
    }

    @Override
    public int getFunctionCode() {
        return 16;
    }

    /**
     * マニフェストファイル不正画面
     *
     * @param context 該当viewを生成するアプリケーションコンテキスト
     * @return 該当viewのインスタンス
     */
    public static Msg1Btn1DialogView createManifestInvalidView(Activity context) {
        // From here through createFeliCaTimeoutView, each screen builds and wires itself in one
        // method: the button always targets MfmStateId.COMMANDID_CLOSE_DIALOG, so there is no
        // overload and callers cannot choose the next state.
        AnalysisManager.stamp(MfmStamp.Event.SCREEN_WID_8_4);
        Msg1Btn1DialogView dialog = new Msg1Btn1DialogView(context, "ManifestInvalid");
        MfmDialogView.DisplayInfo displayInfo = new MfmDialogView.DisplayInfo();
        displayInfo.titleIconId = R.drawable.dlg_icon_alert;
        displayInfo.titleMsgId = R.string.dlg_title_011;
        displayInfo.message1Id = R.string.dlg_msg_014;
        displayInfo.button1Id = R.string.btn_msg_017;
        dialog.setDisplayInfo(displayInfo);

        // ACTION_WID_8_4_CLOSE is stamped before super.action() handles the fixed close-dialog
        // state.
        dialog.setButton1ClickAction(dialog.new TransferStateAction(MfmStateId.COMMANDID_CLOSE_DIALOG) {
            public void action() throws Exception {
                AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_8_4_CLOSE);
                super.action();
            }
        });
        return dialog;
    }

    /**
     * シグネチャ不正画面
     *
     * @param context 該当viewを生成するアプリケーションコンテキスト
     * @return 該当viewのインスタンス
     */
    public static Msg1Btn1DialogView createSignatureInvalidView(Activity context) {
        // Same single-method pattern as the manifest screen, stamped as SCREEN_WID_8_5 with its
        // own resource ids and ACTION_WID_8_5_CLOSE on the button.
        AnalysisManager.stamp(MfmStamp.Event.SCREEN_WID_8_5);
        Msg1Btn1DialogView dialog = new Msg1Btn1DialogView(context, "SignatureInvalid");
        MfmDialogView.DisplayInfo displayInfo = new MfmDialogView.DisplayInfo();
        displayInfo.titleIconId = R.drawable.dlg_icon_alert;
        displayInfo.titleMsgId = R.string.dlg_title_009;
        displayInfo.message1Id = R.string.dlg_msg_012;
        displayInfo.button1Id = R.string.btn_msg_015;
        dialog.setDisplayInfo(displayInfo);

        dialog.setButton1ClickAction(dialog.new TransferStateAction(MfmStateId.COMMANDID_CLOSE_DIALOG) {
            public void action() throws Exception {
                AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_8_5_CLOSE);
                super.action();
            }
        });
        return dialog;
    }
    
    /**
     * 通信失敗画面
     *
     * @param context 該当viewを生成するアプリケーションコンテキスト
     * @return 該当viewのインスタンス
     */
    public static Msg1Btn1DialogView createBookmarkCommunicationFailedView(Activity context) {
        // Same single-method pattern, stamped as SCREEN_WID_8_2; the button closes through
        // COMMANDID_CLOSE_DIALOG after stamping ACTION_WID_8_2_CLOSE.
        AnalysisManager.stamp(MfmStamp.Event.SCREEN_WID_8_2);
        Msg1Btn1DialogView dialog = new Msg1Btn1DialogView(context, "BookmarkCommunicationFailed");
        MfmDialogView.DisplayInfo displayInfo = new MfmDialogView.DisplayInfo();
        displayInfo.titleIconId = R.drawable.dlg_icon_alert;
        displayInfo.titleMsgId = R.string.dlg_title_032;
        displayInfo.message1Id = R.string.dlg_msg_055;
        displayInfo.button1Id = R.string.btn_msg_040;
        dialog.setDisplayInfo(displayInfo);

        dialog.setButton1ClickAction(dialog.new TransferStateAction(MfmStateId.COMMANDID_CLOSE_DIALOG) {
            public void action() throws Exception {
                AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_8_2_CLOSE);
                super.action();
            }
        });
        return dialog;
    }
    
    /**
     * FeliCaタイムアウト画面
     *
     * @param context 該当viewを生成するアプリケーションコンテキスト
     * @return 該当viewのインスタンス
     */
    public static Msg1Btn1DialogView createFeliCaTimeoutView(Activity context) {
        // Last of the fixed close-dialog screens, stamped as SCREEN_WID_9_5 with
        // ACTION_WID_9_5_CLOSE on the button.
        AnalysisManager.stamp(MfmStamp.Event.SCREEN_WID_9_5);
        Msg1Btn1DialogView dialog = new Msg1Btn1DialogView(context, "FeliCaTimeout");
        MfmDialogView.DisplayInfo displayInfo = new MfmDialogView.DisplayInfo();
        displayInfo.titleIconId = R.drawable.dlg_icon_alert;
        displayInfo.titleMsgId = R.string.dlg_title_030;
        displayInfo.message1Id = R.string.dlg_msg_056;
        displayInfo.button1Id = R.string.btn_msg_038;
        dialog.setDisplayInfo(displayInfo);

        dialog.setButton1ClickAction(dialog.new TransferStateAction(MfmStateId.COMMANDID_CLOSE_DIALOG) {
            public void action() throws Exception {
                AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_9_5_CLOSE);
                super.action();
            }
        });
        return dialog;
    }

    /**
     * サービス取得失敗画面
     *
     * @param context 該当viewを生成するアプリケーションコンテキスト
     * @return 該当viewのインスタンス
     */
    public static Msg1Btn1DialogView createGetServiceFailedView(Activity context) {
        // Returns to the paired pattern: this form sets no button action, and the overload below
        // adds one that stamps ACTION_WID_9_9_CLOSE and transfers to nextState.
        AnalysisManager.stamp(MfmStamp.Event.SCREEN_WID_9_9);
        Msg1Btn1DialogView dialog = new Msg1Btn1DialogView(context, "GetServiceFailed");
        MfmDialogView.DisplayInfo displayInfo = new MfmDialogView.DisplayInfo();
        displayInfo.titleIconId = R.drawable.dlg_icon_alert;
        displayInfo.titleMsgId = R.string.dlg_title_036;
        displayInfo.message1Id = R.string.dlg_msg_059;
        displayInfo.button1Id = R.string.btn_msg_050;
        dialog.setDisplayInfo(displayInfo);
        return dialog;
    }

    /**
     * サービス取得失敗画面
     *
     * @param context 該当viewを生成するアプリケーションコンテキスト
     * @param nextState 次のState
     * @return 該当viewのインスタンス
     */
    public static Msg1Btn1DialogView createGetServiceFailedView(Activity context, final int nextState) {
        Msg1Btn1DialogView dialog = createGetServiceFailedView(context);
        dialog.setButton1ClickAction(dialog.new TransferStateAction(nextState) {
            public void action() throws Exception {
                AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_9_9_CLOSE);
                super.action();
            }
        });
        return dialog;
    }
    
 
    /**
     * 呼び出し元不正画面
     *
     * @param context 該当viewを生成するアプリケーションコンテキスト
     * @return 該当viewのインスタンス
     */
    public static Msg1Btn1DialogView createIncorrectCallerView(Activity context) {
        // Builds the dialog with no button action and has no overload, so any action must be set
        // by the caller with setButton1ClickAction on the returned dialog.
        AnalysisManager.stamp(MfmStamp.Event.SCREEN_WID_11_1);
        Msg1Btn1DialogView dialog = new Msg1Btn1DialogView(context, "IncorrectCaller");
        MfmDialogView.DisplayInfo displayInfo = new MfmDialogView.DisplayInfo();
        displayInfo.titleIconId = R.drawable.dlg_icon_error;
        displayInfo.titleMsgId = R.string.dlg_title_038;
        displayInfo.message1Id = R.string.dlg_msg_062;
        displayInfo.button1Id = R.string.btn_msg_052;
        dialog.setDisplayInfo(displayInfo);
        return dialog;
    }

    /**
     * gPASアクセスエラー画面
     *
     * @param context   該当viewを生成するアプリケーションコンテキスト
     * @param exception GpasAccessException
     * @return 該当viewのインスタンス
     */
    public static Msg1Btn1DialogView createGpasAccessErrorView(Activity context, GpasAccessException exception) {
        // The exception is passed to the stamp along with the screen id, unlike the other screens,
        // which stamp the id alone.
        AnalysisManager.stamp(MfmStamp.Event.SCREEN_WID_9_8, exception);
        Msg1Btn1DialogView dialog = new Msg1Btn1DialogView(context, "GpasAccessError");
        MfmDialogView.DisplayInfo displayInfo = new MfmDialogView.DisplayInfo();
        displayInfo.titleIconId = R.drawable.dlg_icon_alert;
        displayInfo.titleMsgId = R.string.dlg_title_035;
        // The message is a formatted string rather than an id: dlg_msg_058 is filled with
        // exception.getGpasErrorInfo() through Activity.getString, so message1Str is set and
        // message1Id is left unset. The exception must be non-null because this call dereferences
        // it.
        displayInfo.message1Str = context.getString(R.string.dlg_msg_058, exception.getGpasErrorInfo());
        displayInfo.button1Id = R.string.btn_msg_049;
        dialog.setDisplayInfo(displayInfo);
        return dialog;
    }

    /**
     * gPASアクセスエラー画面
     *
     * @param context   該当viewを生成するアプリケーションコンテキスト
     * @param exception GpasAccessException
     * @param nextState 次のState
     * @return 該当viewのインスタンス
     */
    public static Msg1Btn1DialogView createGpasAccessErrorView(Activity context, GpasAccessException exception, final int nextState) {
        // Reuses the two-argument form, so the screen stamp with the exception happens once; the
        // close stamp ACTION_WID_9_8_CLOSE is recorded without the exception.
        Msg1Btn1DialogView dialog = createGpasAccessErrorView(context, exception);
        dialog.setButton1ClickAction(dialog.new TransferStateAction(nextState) {
            public void action() throws Exception {
                AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_9_8_CLOSE);
                super.action();
            }
        });
        return dialog;
    }


    /**
     * お知らせ有効期限切画面
     * 
     * @param context 該当viewを生成するアプリケーションコンテキスト
     * @param nextState 次のState
     * @return 該当viewのインスタンス
     */
    public static Msg1Btn1DialogView createNoticeExpiredView(Activity context, final int nextState) {
        // Notice screens exist only with nextState: each stamps its screen and attaches the action
        // in the same method, so there is no bare form to reuse.
        AnalysisManager.stamp(MfmStamp.Event.SCREEN_WID_12_2);
        Msg1Btn1DialogView dialog = new Msg1Btn1DialogView(context, "NoticeExpired");
        MfmDialogView.DisplayInfo displayInfo = new MfmDialogView.DisplayInfo();
        // The only screen in this class that uses the info icon.
        displayInfo.titleIconId = R.drawable.dlg_icon_info;
        displayInfo.titleMsgId = R.string.dlg_title_039;
        displayInfo.message1Id = R.string.dlg_msg_064;
        displayInfo.button1Id = R.string.btn_msg_055;
        dialog.setDisplayInfo(displayInfo);
        dialog.setButton1ClickAction(dialog.new TransferStateAction(nextState) {
            public void action() throws Exception {
                AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_12_2_CLOSE);
                super.action();
            }
        });
        return dialog;
    }

    /**
     * お知らせ内部エラー画面
     * 
     * @param context 該当viewを生成するアプリケーションコンテキスト
     * @param nextState 次のState
     * @return 該当viewのインスタンス
     */
    public static Msg1Btn1DialogView createNoticeInvalidView(Activity context, final int nextState) {
        // Same one-method pattern as createNoticeExpiredView, with the alert icon and the
        // SCREEN_WID_12_3 and ACTION_WID_12_3_CLOSE stamps.
        AnalysisManager.stamp(MfmStamp.Event.SCREEN_WID_12_3);
        Msg1Btn1DialogView dialog = new Msg1Btn1DialogView(context, "NoticeInvalid");
        MfmDialogView.DisplayInfo displayInfo = new MfmDialogView.DisplayInfo();
        displayInfo.titleIconId = R.drawable.dlg_icon_alert;
        displayInfo.titleMsgId = R.string.dlg_title_041;
        displayInfo.message1Id = R.string.dlg_msg_066;
        displayInfo.button1Id = R.string.btn_msg_058;
        dialog.setDisplayInfo(displayInfo);
        dialog.setButton1ClickAction(dialog.new TransferStateAction(nextState) {
            public void action() throws Exception {
                AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_12_3_CLOSE);
                super.action();
            }
        });
        return dialog;
    }
    
}
