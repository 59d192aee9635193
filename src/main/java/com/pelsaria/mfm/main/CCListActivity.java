/*
 * CC list screen run as a state machine. onCreate registers a CCListTransferStateListener with
 * TransferState and requests the in-progress state, and each later state id reaching the listener
 * swaps views in _viewLayer. _viewLayer has three slots: windowView for the base screen,
 * dialogView for an overlay, and activeView for whichever of the two is current. Dialog states
 * leave windowView alone, so closing a dialog can return to the same window. destroyProc and
 * onRestart read the same layer. Unexpected exceptions are logged, and the returned error id is
 * passed on through TransferState.transferFatalError.
 */
package com.pelsaria.mfm.main;

import android.os.Bundle;
import android.view.MenuItem;

import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.cmnview.AbstractTransferStateCommon;
import com.pelsaria.cmnview.AppData;
import com.pelsaria.cmnview.BaseDialogView;
import com.pelsaria.cmnview.BaseView;
import com.pelsaria.cmnview.TransferSenderInfo;
import com.pelsaria.cmnview.TransferState;
import com.pelsaria.cmnview.TransferStateData;
import com.pelsaria.cmnview.ViewLayer;
import com.pelsaria.mfm.BaseActivity;
import com.pelsaria.mfm.MfmAppData;
import com.pelsaria.mfm.MfmStateId;
import com.pelsaria.mfm.MfmTransferData_CCServiceInfo;
import com.pelsaria.mfm.MfmTransferData_GpasError;
import com.pelsaria.mfm.view.BackgroundView;
import com.pelsaria.mfm.view.CCListInProgressView;
import com.pelsaria.mfm.view.CCListMainView;
import com.pelsaria.mfm.view.CCSettingsConfirmView;
import com.pelsaria.mfm.view.FatalErrorMainView;
import com.pelsaria.mfm.view.Msg1Btn1DialogView;
import com.pelsaria.mfm.view.ViewFactory;

/**
 * CC一覧画面クラス
 */
public class CCListActivity extends BaseActivity implements FunctionCodeInterface {

    /** ViewLayer */
    private ViewLayer _viewLayer = new ViewLayer();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);

            // Runs after super.onCreate and sets isIllegalState, which the branch below and
            // destroyProc both read.
            checkIllegalState();

            // When the state is illegal, for example when the main app is not alive, the screen
            // closes at once. No listener is registered and no view is built.
            if (isIllegalState) {
                finish();

            } else {
                // The instance is not kept. Only its construction with this activity matters here.
                new BackgroundView(this);

                setTitle(R.string.act_title_007);

                getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                // Registered before the first transition is requested, so that request goes to
                // this screen's listener.
                TransferState.setTransferStateListener(new CCListTransferStateListener());

                TransferState.transferState(MfmStateId.COMMANDID_TRANS_CCLIST_INPROGRESS);
            }

        } catch (Exception e) {
            // The id returned by the logger goes into the fatal-error transition, so the error
            // screen can show it.
            String errorId = AppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, this, e);
            TransferState.transferFatalError(errorId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        switch (item.getItemId()) {
            // The Up arrow enabled in onCreate closes the screen and returns true to consume the
            // event. Every other item goes to the base class.
            case android.R.id.home:
                finish();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }


    @Override
    protected void destroyProc() {
        try {
            super.destroyProc();

            // Views exist only when the state was legal, so the forward is skipped otherwise. The
            // null checks cover destruction before any transition has set activeView.
            if (!isIllegalState) {
                if (_viewLayer != null && _viewLayer.activeView != null) {
                    _viewLayer.activeView.onActivityDestroy();
                }
            }

        } catch (Exception e) {
            // Only logged, with no fatal transition, because the activity is already being torn
            // down.
            AppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, this, e);
        }
    }

    @Override
    protected void onRestart() {
        try {
            super.onRestart();

            // Only an open dialog is redrawn on return. A window that is the active view is not
            // refreshed.
            if (_viewLayer.activeView instanceof BaseDialogView) {
                if (_viewLayer.dialogView != null) {
                    _viewLayer.dialogView.refreshView();
                }
            }

        } catch (Exception e) {
            TransferState.transferFatalError(AppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, this, e));
        }
    }

    @Override
    protected void checkIllegalState() {

        // Keeps whatever the base check decided and can only add to it: the state becomes illegal
        // when MfmAppData.isAliveMain is false.
        super.checkIllegalState();

        if (!MfmAppData.isAliveMain) {
            isIllegalState = true;
        }
    }

    // ----------------------------------------------------------------------
    // --- FunctionCodeInterface
    /**
     * クラスコードを取得する
     *
     * @return クラスコード
     */
    @Override
    public int getClassCode() {
        // Fixed class code for this screen. The settings activity reports 93.
        return 92;
    }

    /**
     * 機能コードを取得する
     *
     * @return 機能コード(5bit(0x00～0x1F))
     */
    @Override
    public int getFunctionCode() {
        // Function code 16 lies inside the documented 5-bit range 0x00 to 0x1F.
        return 16;
    }

    // ----------------------------------------------------------------------
    // --- Transfer State Callback
    /**
     * CC一覧画面遷移アクション動作クラス
     */
    protected class CCListTransferStateListener extends AbstractTransferStateCommon {

        /**
         * 遷移を検出した場合の処理
         *
         * @param fId FID
         * @param data 遷移データ
         * @param sndInfo 遷移元情報
         */
        @Override
        public void onTransferState(int fId, TransferStateData data, TransferSenderInfo sndInfo) {

            try {
                // Dialog states set dialogView and activeView but keep windowView. Window states
                // replace windowView and clear dialogView.
                switch (fId) {
                    // データ異常エラーダイアログ表示状態
                    case MfmStateId.COMMANDID_TRANS_DATABROKEN:
                        // COMMANDID_TRANS_BACK_NOERROR is given to the factory as the follow-up
                        // state id for this dialog.
                        Msg1Btn1DialogView dataBrokenDlg = ViewFactory.createDataBrokenView(CCListActivity.this, MfmStateId.COMMANDID_TRANS_BACK_NOERROR);
                        _viewLayer.dialogView = dataBrokenDlg;
                        _viewLayer.activeView = _viewLayer.dialogView;
                        break;

                    // Closes with RESULT_CODE_ACTIVITY_NOERROR set for the caller.
                    case MfmStateId.COMMANDID_TRANS_BACK_NOERROR:
                        // resultを設定
                        setResult(RESULT_CODE_ACTIVITY_NOERROR);
                        finish();
                        break;

                    // フォアグラウンド時のみ再起動
                    case MfmStateId.COMMANDID_TRANS_LOCKSTATUS_CHANGED:
                        // Only an instance in the foreground reboots. A background instance
                        // ignores the lock change.
                        if (isForeground) {
                            rebootApplication();
                        }
                        break;

                    // ダイアログを閉じてウィンドウ表示に戻す
                    case MfmStateId.COMMANDID_CLOSE_DIALOG:
                        // Input returns to the window view. If no window has been built yet,
                        // activeView becomes null.
                        _viewLayer.dialogView = null;
                        _viewLayer.activeView = _viewLayer.windowView;
                        break;

                    // データベースアクセスエラーエラー表示状態
                    case MfmStateId.COMMANDID_TRANS_DBACCESS_ERROR:
                        Msg1Btn1DialogView dbAccessDlg = ViewFactory.createDBAccessErrorDialog(CCListActivity.this);
                        _viewLayer.dialogView = dbAccessDlg;
                        _viewLayer.activeView = _viewLayer.dialogView;
                        break;

                    // サービス取得失敗エラーダイアログ表示状態
                    case MfmStateId.COMMANDID_TRANS_GET_SERVICE_FAILED:
                        // Unlike the data-broken and GPAS dialogs, the follow-up here is
                        // COMMANDID_CLOSE_DIALOG, so the list stays open after dismissal.
                        Msg1Btn1DialogView failedDlg = ViewFactory
                                .createGetServiceFailedView(CCListActivity.this, MfmStateId.COMMANDID_CLOSE_DIALOG);
                        _viewLayer.dialogView = failedDlg;
                        _viewLayer.activeView = _viewLayer.dialogView;
                        break;

                    // CC一覧表示時処理中
                    case MfmStateId.COMMANDID_TRANS_CCLIST_INPROGRESS:
                        // The entry state requested by onCreate. It replaces any window and
                        // dismisses any dialog.
                        CCListInProgressView inprogress = new CCListInProgressView(CCListActivity.this);
                        _viewLayer.windowView = inprogress;
                        _viewLayer.dialogView = null;
                        _viewLayer.activeView = _viewLayer.windowView;
                        break;

                    // CC一覧表示画面
                    case MfmStateId.COMMANDID_TRANS_CCLIST_MAIN:
                        // Swaps the in-progress window for the list view, again dropping any
                        // dialog.
                        CCListMainView main = new CCListMainView(CCListActivity.this);
                        _viewLayer.windowView = main;
                        _viewLayer.dialogView = null;
                        _viewLayer.activeView = _viewLayer.windowView;
                        break;

                    // CC設定確認ダイアログ表示
                    case MfmStateId.COMMANDID_TRANS_CCSETTINGS:
                        // 転送データから取得
                        MfmTransferData_CCServiceInfo transData = (MfmTransferData_CCServiceInfo) data;
                        // ダイアログを作成
                        _viewLayer.dialogView = new CCSettingsConfirmView(
                                CCListActivity.this, transData.service, transData.iconBitmap);
                        // data must be an MfmTransferData_CCServiceInfo. Any other type throws
                        // ClassCastException, which the outer catch turns into a fatal error.
                        _viewLayer.activeView = _viewLayer.dialogView;
                        break;

                    // GPASアクセスエラーダイアログ表示状態
                    case MfmStateId.COMMANDID_TRANS_GPAS_ERROR:
                        // 転送データから例外を取得
                        MfmTransferData_GpasError edata = (MfmTransferData_GpasError) data;
                        // data must be an MfmTransferData_GpasError. Its exception is handed to
                        // the dialog, and the follow-up is COMMANDID_TRANS_BACK_NOERROR.
                        Msg1Btn1DialogView gpasDlg = ViewFactory.createGpasAccessErrorView(CCListActivity.this, edata.exception, MfmStateId.COMMANDID_TRANS_BACK_NOERROR);
                        _viewLayer.dialogView = gpasDlg;
                        _viewLayer.activeView = _viewLayer.dialogView;
                        break;

                    // 処理中画面を再表示
                    case MfmStateId.COMMANDID_TRANS_CCSETTINGS_DONE:
                        // Re-enters the in-progress branch directly. The confirm dialog is dropped
                        // and a fresh CCListInProgressView becomes the window.
                        onTransferState(MfmStateId.COMMANDID_TRANS_CCLIST_INPROGRESS, data, sndInfo);
                        break;

                    // finish
                    case 1000:
                        // Id 1000 closes without setting a result.
                        finish();
                        break;

                    // Id 1001 also closes, but first sets RESULT_CODE_APP_FINISH for the caller.
                    case 1001:
                        // resultを設定
                        setResult(RESULT_CODE_APP_FINISH);
                        finish();
                        break;

                    default:
                        try {
                            // Unknown ids end in the fatal error screen. The check keeps a second
                            // FatalErrorMainView from replacing one already shown.
                            if (!(_viewLayer.dialogView instanceof FatalErrorMainView)) {
                                // デフォルトでは致命的エラーへ
                                String errorIdentifer = "";
                                // With null data the error id stays an empty string.
                                if (data != null) {
                                    errorIdentifer = data.errorId;
                                }
                                _viewLayer.dialogView = new FatalErrorMainView(
                                        CCListActivity.this, errorIdentifer);
                                _viewLayer.activeView = _viewLayer.dialogView;
                            }
                        } catch (Exception e) {
                            // 抜ける処理にする
                            finish();
                        }
                        // If building the fatal view throws, the inner catch finishes the activity
                        // instead.
                        break;
                }
            } catch (Exception e) {
                // Catches failures from any branch, such as a failed cast, and sends them on as a
                // fatal error.
                String errorId = AppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, CCListActivity.this, e);
                TransferState.transferFatalError(errorId);
            }
        }

        /**
         * 致命的エラーかどうかを判定
         *
         * @param view チェックするビュー
         * @return 判定結果 true:致命的エラー画面
         */
        @Override
        protected boolean isFatalErrorScreen(BaseView view) {
            // For this listener, only a FatalErrorMainView counts as a fatal error screen.
            return view instanceof FatalErrorMainView;
        }

        @Override
        protected ViewLayer getViewLayer() {
            // Gives the listener the same layer the activity's lifecycle methods read.
            return _viewLayer;
        }

        @Override
        protected boolean isActivityAlive() {
            // Liveness comes from the activity's isAlive field.
            return isAlive;
        }
    }

}
